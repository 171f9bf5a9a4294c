/*
 * Passes a customer ID, given as a number or a string, to the ViewTracker's experiment manager.
 */
package com.apptimize;

public class UserIdSetter {
  final ViewTracker viewTracker;

  public UserIdSetter(ViewTracker viewTracker) {
    this.viewTracker = viewTracker;
  }

  public void trigger(Long id) {
    // A null Long is ignored, while a number such as 42 is sent as the decimal string "42".
    if (id != null) {
      this.viewTracker.experimentManager.setCustomerId(String.valueOf(id.longValue()));
    }
  }

  public void trigger(String id) {
    // The string is passed through unchanged, so a null here reaches setCustomerId.
    this.viewTracker.experimentManager.setCustomerId(id);
  }
}
