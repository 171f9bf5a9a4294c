package com.apptimize;

/**
 * The {@link StateStore} of the experiment manager, under the names it calls.
 */
class MetaMetaDataManager extends StateStore {
    MetaMetaDataManager(Store store, Environment environment, boolean load) {
        super(store, environment, load);
    }

    Experiment getCurrent() {
        return getExperiment();
    }

    void setCurrent(Experiment value) {
        put(value);
    }
}
