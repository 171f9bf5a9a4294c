package com.apptimize;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The analytics providers of the app that the engine sends enrollment analytics to.
 */
class ProviderList extends CopyOnWriteArrayList<EventSink> {
    ProviderList(ExperimentManager manager) {
    }
}
