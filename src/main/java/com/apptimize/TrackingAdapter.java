/*
 * Serves as a Transport that does not send anything itself. Queued log calls only ask the handler
 * named in the call to save its target, and resume passes a state change on to whatever Settings
 * was last handed to applySettings.
 */
package com.apptimize;

class TrackingAdapter extends Transport {
  private SdkCore core;
  private Settings listener = null;

  public TrackingAdapter(SdkCore core) {
    this.core = core;
  }

  @Override
  public int getState() {
    // The state is fixed at 0, whatever calls have been made.
    return 0;
  }

  @Override
  public void start() {}

  @Override
  public void queueLog(String name, String method, long checksum, Object[] args) {
    // Only the name is used to find the handler. The method, checksum and args are ignored, and
    // the handler and its target must be non-null, or a NullPointerException is thrown.
    core.getHandler(name)
            .getTarget()
            .scheduleSave();
  }

  @Override
  public void log(String name, String method, long checksum, Object[] args) {}

  @Override
  public void applySettings(Settings settings) {
    // A later call replaces the stored Settings, and passing null turns off the notification in
    // resume.
    this.listener = settings;
  }

  @Override
  public void resume() {
    // Before applySettings has been called, resume does nothing.
    if (this.listener != null) {
      this.listener.onStateChanged();
    }
  }

  @Override
  public void shutdown() {}

  @Override
  public void pause() {}
}
