/*
 * Keeps every recorded lifecycle record in a list and replays all of them, in recording order, to
 * each listener that registers; addListener and register do the same. Fragment listeners go to a
 * delegate only when one is set, and are otherwise dropped.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.List;

public class EventRecorder
implements ApplicationCallbacks {
    private static final String TAG = EventRecorder.class.getSimpleName();
    private List<Record> events = new ArrayList<Record>();
    private LifecycleDispatcher delegate;

    @Override
    public void register(ActivityListener listener) {
        // Only past records are replayed; no listener list is kept, so records added later reach
        // no listener registered earlier.
        for (Record event : this.events) {
            event.deliver(listener);
        }
    }

    @Override
    public void addListener(ActivityListener listener) {
        register(listener);
    }

    @Override
    public void record(Record event) {
        this.events.add(event);
    }

    @Override
    public void addFragmentListener(LifecycleListener listener) {
        if (this.delegate != null) {
            this.delegate.addListener(listener);
        }
    }
}
