package com.apptimize;

class TrackingAdapter extends Transport {
  private SdkCore tracker;
  private Settings listener = null;

  public TrackingAdapter(SdkCore tracker) {
    this.tracker = tracker;
  }

  @Override
  public int getState() {
    return 0;
  }

  @Override
  public void start() {}

  @Override
  public void queueLog(String clazz, String method, long line, Object[] signature) {
    tracker.getHandler(clazz)
            .getTarget()
            .scheduleSave();
  }

  @Override
  public void log(String clazz, String method, long line, Object[] signature) {}

  @Override
  public void applySettings(Settings settings) {
    this.listener = settings;
  }

  @Override
  public void resume() {
    if (this.listener != null) {
      this.listener.onStateChanged();
    }
  }

  @Override
  public void shutdown() {}

  @Override
  public void pause() {}
}
