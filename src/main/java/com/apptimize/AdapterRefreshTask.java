package com.apptimize;

class AdapterRefreshTask extends Flags {
    final AdapterViewWrapper adapterViewNode;
    final AdapterHolder this$0;

    AdapterRefreshTask(AdapterHolder adapterHolder, AdapterViewWrapper adapterNode) {
        super();
        this.this$0 = adapterHolder;
        this.adapterViewNode = adapterNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
