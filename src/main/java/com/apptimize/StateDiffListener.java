package com.apptimize;

/**
 * Hands the engine the variants the user has entered and left between two processed states.
 */
class StateDiffListener {
    final ExperimentManager manager;

    StateDiffListener(ExperimentManager manager) {
        this.manager = manager;
    }

    void onAdded(Variant variant) {
        manager.notifyEnrollment(variant);
    }

    void onRemoved(Variant variant) {
        manager.unenrollTest(variant, Apptimize.UnenrollmentReason.STATE_CHANGED);
    }
}
