/*
 * Walks the tracker's current views and applies each ViewNode with the tracker's idSource.
 */
package com.apptimize;

import java.util.Iterator;

class NodeVisitTask extends Flags {
    final NodeContainer owner;

    NodeVisitTask(NodeContainer owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        int mode = ViewTracker.mode;
        Iterator it = this.owner.tracker.getAllViews().iterator();
        while (it.hasNext()) {
            ((ViewNode) it.next()).apply(this.owner.tracker.idSource);
            // mode is read once, before the loop. When it is nonzero, only the first view is
            // applied before the method returns. An empty view set applies nothing.
            if (mode != 0) {
                return;
            }
        }
    }
}
