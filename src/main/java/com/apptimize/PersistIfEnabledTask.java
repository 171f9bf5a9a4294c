/*
 * Persists through the given Persister only if the environment's component reports being enabled
 * at the moment run executes; otherwise it does nothing.
 */
package com.apptimize;

final class PersistIfEnabledTask extends BaseTask {

    final Persister persister;

    final Environment environment;

    PersistIfEnabledTask(final Environment environment, final Persister persister) {
        this.environment = environment;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (this.environment.getComponent().isEnabled()) {
            this.persister.persist();
        }
    }
}
