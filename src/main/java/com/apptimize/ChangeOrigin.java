package com.apptimize;

/**
 * Where a change of the processed state came from, as handed to {@link SyncCallback#onChange}.
 */
public enum ChangeOrigin {
    LOCAL, REMOTE, UPDATED, IGNORED
}
