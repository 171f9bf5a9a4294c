package com.apptimize;

import java.util.Iterator;

class NodeVisitTask extends Flags {
    final NodeContainer this$0;

    NodeVisitTask(NodeContainer nodeContainer) {
        super();
        this.this$0 = nodeContainer;
    }

    @Override
    public void run() {
        int z = ViewTracker.mode;
        Iterator it = this.this$0.tracker.getAllViews().iterator();
        while (it.hasNext()) {
            ((ViewNode) it.next()).apply(this.this$0.tracker.idSource);
            if (z != 0) {
                return;
            }
        }
    }
}
