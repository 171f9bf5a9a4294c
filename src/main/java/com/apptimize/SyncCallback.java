package com.apptimize;

/**
 * Callbacks for processing state changes and results.
 */
public interface SyncCallback {

    /**
     * Called when the processing state changes.
     *
     * @param oldState The previous state.
     * @param newState The new state.
     * @param origin Where the change came from.
     */
    void onChange(ProcessState oldState, ProcessState newState, ChangeOrigin origin);

    /**
     * Called with a flag and the resulting data.
     *
     * @param isSuccess      The flag passed with the result.
     * @param experimentData The resulting data.
     */
    void onResult(boolean isSuccess, ExperimentResults experimentData);

    /**
     * Called without arguments to signal completion.
     */
    void onComplete();
}
