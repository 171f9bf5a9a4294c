/*
 * Keeps one wrapper per adapter view and observes that view's adapter, so that a data change posts
 * a refresh of the wrapper through the factory's scheduler.
 */
package com.apptimize;

import android.database.DataSetObserver;
import android.widget.Adapter;
import android.widget.AdapterView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Watches the adapters of the wrapped adapter views and refreshes a wrapper when its adapter's data changes.
 */
class AdapterHolder {
    private final ViewWrapperFactory factory;
    /**
     * Weak keys let an entry go once its view is collected.
     */
    private final Map<AdapterView, AdapterViewWrapper> wrappers = new WeakHashMap<AdapterView, AdapterViewWrapper>();

    AdapterHolder(ViewWrapperFactory factory, Environment environment) {
        this.factory = factory;
    }

    synchronized void register(AdapterView view, final AdapterViewWrapper wrapper) {
        // A view seen before only has its wrapper replaced; no second observer is attached.
        if (wrappers.put(view, wrapper) != null) {
            return;
        }
        Adapter adapter = view.getAdapter();
        // The view stays in the map here, so later calls for it return early.
        if (adapter == null) {
            return;
        }
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                factory.getScheduler().post(new AdapterRefreshTask(AdapterHolder.this, wrapper));
            }
        });
    }
}
