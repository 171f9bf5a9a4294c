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

    private String metadataUrl;

    /** Address the metadata is fetched from (e.g. the stand-in server in stubs/). */
    public ApptimizeOptions setMetadataUrl(String metadataUrl) {
        this.metadataUrl = metadataUrl;
        return this;
    }

    public String getMetadataUrl() {
        return metadataUrl;
    }

    private String dashboardUrl;

    /** WebSocket address of the live dashboard (e.g. the stand-in in stubs/); without it none is connected. */
    public ApptimizeOptions setDashboardUrl(String dashboardUrl) {
        this.dashboardUrl = dashboardUrl;
        return this;
    }

    public String getDashboardUrl() {
        return dashboardUrl;
    }

    private LogLevel logLevel = LogLevel.VERBOSE;

    /** The lowest level that the SDK logs. */
    public ApptimizeOptions setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public LogLevel getLogLevel() {
        return logLevel;
    }

    private Apptimize.LogMonitor logMonitor;

    /** Receives the SDK's log lines. */
    public ApptimizeOptions setLogMonitor(Apptimize.LogMonitor logMonitor) {
        this.logMonitor = logMonitor;
        return this;
    }

    public Apptimize.LogMonitor getLogMonitor() {
        return logMonitor;
    }
}
