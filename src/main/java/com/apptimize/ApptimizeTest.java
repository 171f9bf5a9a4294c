package com.apptimize;

/**
 * A code-block test: the app's code for the baseline and for each variant, run by {@link Apptimize#runTest}.
 */
public abstract class ApptimizeTest {
    /**
     * Runs when the user is not enrolled in a variant of the test.
     */
    public abstract void baseline();

    /**
     * Runs for the variant the user is enrolled in; unless overridden, the baseline runs.
     */
    public void variation(String variantName) {
        baseline();
    }
}
