package com.apptimize;

/**
 * A task of the view tracker that goes over all its tracked trees.
 */
abstract class NodeContainer extends Flags {
    final ViewTracker tracker;

    NodeContainer(ViewTracker tracker) {
        this.tracker = tracker;
    }
}
