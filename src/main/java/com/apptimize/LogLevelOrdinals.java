/*
 * Builds a table from each LogLevel ordinal to 1 for VERBOSE up to 5 for ERROR; an ordinal with no
 * entry reads 0.
 */
package com.apptimize;

// Maps log level ordinals to the case indices of a switch on the log level.
class LogLevelOrdinals {
  static final int[] logLevelOrdinals = new int[ApptimizeOptions.LogLevel.values().length];

  static {
    // Each assignment has its own try, so a constant missing at run time leaves just its own slot
    // at 0 and the rest filled.
    try {
      logLevelOrdinals[ApptimizeOptions.LogLevel.VERBOSE.ordinal()] = 1;
    } catch (NoSuchFieldError e) {
    }

    try {
      logLevelOrdinals[ApptimizeOptions.LogLevel.DEBUG.ordinal()] = 2;
    } catch (NoSuchFieldError e) {
    }

    try {
      logLevelOrdinals[ApptimizeOptions.LogLevel.INFO.ordinal()] = 3;
    } catch (NoSuchFieldError e) {
    }

    try {
      logLevelOrdinals[ApptimizeOptions.LogLevel.WARNING.ordinal()] = 4;
    } catch (NoSuchFieldError e) {
    }

    try {
      logLevelOrdinals[ApptimizeOptions.LogLevel.ERROR.ordinal()] = 5;
    } catch (NoSuchFieldError e) {
    }
  }
}
