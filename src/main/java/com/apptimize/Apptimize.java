package com.apptimize;

import java.util.EnumSet;

/**
 * The SDK's entry class.
 */
public class Apptimize {
    public enum ApptimizeMetadataStateFlags {
        AVAILABLE, REFRESHING, UP_TO_DATE
    }

    public enum UnenrollmentReason {
        CUSTOMER_USER_ID_CHANGED
    }

    public interface LogMonitor {
        void log(ApptimizeOptions.LogLevel level, String tag, String msg, Throwable e);
    }

    public interface MetadataStateChangedListener {
        void onMetadataStateChanged(EnumSet<ApptimizeMetadataStateFlags> flags);

        void onApptimizeForegrounded(boolean willRefreshMetadata);
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String experimentName, String variantName, boolean firstRun);
    }

    public interface OnTestRunListener {
    }

    public interface OnTestEnrollmentChangedListener {
        void onEnrolledInTest(ApptimizeTestInfo testInfo);

        void onUnenrolledInTest(ApptimizeTestInfo testInfo, UnenrollmentReason reason);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }
}
