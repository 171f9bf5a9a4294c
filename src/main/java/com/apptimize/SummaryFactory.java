/*
 * Returns a fresh SummaryBuilder on each call.
 */
package com.apptimize;

class SummaryFactory {
    static SummaryBuilder create() {
        return new SummaryBuilder();
    }
}
