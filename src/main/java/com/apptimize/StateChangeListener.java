/*
 * Relays sync callbacks to an ExperimentManager. Before each reaction it logs a debug message and
 * refreshes the manager's metadata state from the current run modes. A result goes to
 * processConfig; completion starts background work and then notifies listeners; a state change may
 * update the coordinator and diff the before and after snapshots.
 */
package com.apptimize;

class StateChangeListener implements SyncCallback {
    final ExperimentManager experimentManager;
    /**
     * One debug message per callback: index 0 for onChange, 1 for onResult, 2 for onComplete.
     */
    private static final String[] messages;

    static {
        messages = new String[] {decode(""), decode(""), decode("")};
    }

    // Reverses the XOR masking of an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 60;
                    break;
                case 1:
                    mask = 88;
                    break;
                case 2:
                    mask = 71;
                    break;
                case 3:
                    mask = 42;
                    break;
                default:
                    mask = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    StateChangeListener(ExperimentManager experimentManager) {
        this.experimentManager = experimentManager;
    }

    @Override
    public void onResult(boolean isSuccess, ExperimentResults results) {
        SdkLog.debugRelease(ExperimentManager.TAG, messages[1]);
        this.experimentManager.updateMetadataState(ConfigManager.getInstance().getRunModes());
        this.experimentManager.processConfig(isSuccess, results);
    }

    @Override
    public void onComplete() {
        SdkLog.debugRelease(ExperimentManager.TAG, messages[2]);
        this.experimentManager.updateMetadataState(ConfigManager.getInstance().getRunModes());
        // Background work is started before listeners are notified.
        this.experimentManager.runInBackground();
        this.experimentManager.notifyListeners();
    }

    @Override
    public void onChange(ProcessState before, ProcessState after, ChangeOrigin origin) {
        SdkLog.debugRelease(ExperimentManager.TAG, messages[0]);
        this.experimentManager.updateMetadataState(ConfigManager.getInstance().getRunModes());
        // The coordinator is updated only for an UPDATED change that leaves a state behind.
        if (after != null && origin == ChangeOrigin.UPDATED) {
            this.experimentManager.coordinator.update();
        }
        // Snapshots are diffed when the state was removed (after is null) or is ready, unless the
        // origin is IGNORED. For example, an UPDATED change to a state that is not ready updates
        // the coordinator but skips the diff.
        if ((after == null || after.getStatus().isReady()) && origin != ChangeOrigin.IGNORED) {
            this.experimentManager.diffSnapshots(before, after);
        }
    }
}
