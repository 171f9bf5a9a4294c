/*
 * Holds a read-only snapshot of one enrolled test: the package-private constructor stores four of
 * its arguments in final fields, and the public getters return them as stored.
 */
package com.apptimize;

import java.util.Date;

/**
 * What the app is told about a test the user is enrolled in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String enrolledVariantName;
    private final Long testId;
    private final boolean userHasParticipated;

    /**
     * Only testName, enrolledVariantName, testId and userHasParticipated are kept. The key, dates,
     * revision, variant ids, user id and api key are not stored.
     */
    ApptimizeTestInfo(String testName, String testKey, Long testEndTime, String enrolledVariantName, Long testId,
                      Date testStartedDate, Date testEnrolledDate, boolean userHasParticipated, long revisionOf,
                      int enrolledVariantId, Integer recordedVariantId, String customerUserId, String apiKey) {
        this.testName = testName;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.userHasParticipated = userHasParticipated;
    }

    public String getTestName() {
        return testName;
    }

    public Long getTestId() {
        return testId;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    public boolean userHasParticipated() {
        return userHasParticipated;
    }
}
