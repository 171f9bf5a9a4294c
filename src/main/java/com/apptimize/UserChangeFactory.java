/*
 * Hands out a new UserChangeBuilder on each call, so callers never share builder state.
 */
package com.apptimize;

class UserChangeFactory {
    static UserChangeBuilder create() {
        return new UserChangeBuilder();
    }
}
