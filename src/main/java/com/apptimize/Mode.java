package com.apptimize;

/**
 * The modes its callers switch on: how a prefetch finishes ({@link CallbackDispatcher}), which process role the
 * worker runs in ({@link PendingSettings}), and the action codes of {@link ActionCodeMapping}.
 */
enum Mode {
    DEFAULT, ALWAYS, PRIMARY, SECONDARY, FIRST, THIRD, FOURTH
}
