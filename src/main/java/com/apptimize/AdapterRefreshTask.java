/*
 * Task that calls refresh on the stored AdapterViewWrapper when run. The AdapterHolder is stored
 * alongside the wrapper.
 */
package com.apptimize;

class AdapterRefreshTask extends Flags {
    final AdapterViewWrapper wrapper;
    final AdapterHolder holder;

    AdapterRefreshTask(AdapterHolder holder, AdapterViewWrapper wrapper) {
        super();
        this.holder = holder;
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        this.wrapper.refresh();
    }
}
