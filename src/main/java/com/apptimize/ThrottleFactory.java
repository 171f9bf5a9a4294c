/*
 * Hands out a new ThrottleBuilder on each call, so callers never share builder state.
 */
package com.apptimize;

class ThrottleFactory {
    static ThrottleBuilder create() {
        return new ThrottleBuilder();
    }
}
