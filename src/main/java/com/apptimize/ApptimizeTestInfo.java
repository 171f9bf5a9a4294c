package com.apptimize;

import java.util.Date;

/**
 * What the app is told about a test the user is enrolled in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final String testKey;
    private final Long testEndTime;
    private final String enrolledVariantName;
    private final Long testId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean userHasParticipated;
    private final long revisionOf;
    private final int enrolledVariantId;
    private final Integer recordedVariantId;
    private final String customerUserId;
    private final String apiKey;

    ApptimizeTestInfo(String testName, String testKey, Long testEndTime, String enrolledVariantName, Long testId,
                      Date testStartedDate, Date testEnrolledDate, boolean userHasParticipated, long revisionOf,
                      int enrolledVariantId, Integer recordedVariantId, String customerUserId, String apiKey) {
        this.testName = testName;
        this.testKey = testKey;
        this.testEndTime = testEndTime;
        this.enrolledVariantName = enrolledVariantName;
        this.testId = testId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.userHasParticipated = userHasParticipated;
        this.revisionOf = revisionOf;
        this.enrolledVariantId = enrolledVariantId;
        this.recordedVariantId = recordedVariantId;
        this.customerUserId = customerUserId;
        this.apiKey = apiKey;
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
