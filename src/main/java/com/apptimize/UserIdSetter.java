package com.apptimize;

public class UserIdSetter {
  final ViewTracker viewTracker;

  public UserIdSetter(ViewTracker viewTracker) {
    this.viewTracker = viewTracker;
  }

  public void setLongValue(Long id) {
    if (id != null) {
      this.viewTracker.uiBridge.setUserId(id.longValue());
    }
  }

  public void setStringValue(String id) {
    this.viewTracker.uiBridge.setUserId(id);
  }
}
