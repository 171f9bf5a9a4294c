package com.apptimize;

/**
 * Options that an app passes to {@link Apptimize#setup}.
 */
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE("V"), DEBUG("D"), INFO("I"), WARNING("W"), ERROR("E");

        private final String tag;

        LogLevel(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    private String deviceName;

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
