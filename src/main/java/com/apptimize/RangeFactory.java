/*
 * Hands out a new RangeBuilder on each call, so callers never share one builder.
 */
package com.apptimize;

class RangeFactory {
    static RangeBuilder create() {
        return new RangeBuilder();
    }
}
