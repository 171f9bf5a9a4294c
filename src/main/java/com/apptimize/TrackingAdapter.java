package com.apptimize;

class TrackingAdapter extends Transport {
  private SdkCore tracker;
  private Settings listener = null;

  public TrackingAdapter(SdkCore tracker) {
    this.tracker = tracker;
  }

  @Override
  public int getPriority() {
    return 0;
  }

  @Override
  public void start() {}

  @Override
  public void onMethodExit(String clazz, String method, long line, Object[] signature) {
    tracker.getHandler(clazz)
            .getTarget()
            .trigger();
  }

  @Override
  public void onMethodEnter(String clazz, String method, long line, Object[] signature) {}

  @Override
  public void setListener(Settings settings) {
    this.listener = settings;
  }

  @Override
  public void notifyListener() {
    if (this.listener != null) {
      this.listener.update();
    }
  }

  @Override
  public void stop() {}

  @Override
  public void flush() {}
}
