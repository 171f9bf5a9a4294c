package com.apptimize;

class AdapterRefreshTask extends Flags {
    final AdapterNode adapterViewNode;
    final AdapterHolder this$0;

    AdapterRefreshTask(AdapterHolder adapterHolder, AdapterNode adapterNode) {
        super();
        this.this$0 = adapterHolder;
        this.adapterViewNode = adapterNode;
    }

    @Override
    public void run() {
        this.adapterViewNode.refresh();
    }
}
