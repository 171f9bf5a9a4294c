/*
 * Each call to create returns a new PreviousUserBuilder.
 */
package com.apptimize;

class PreviousUserFactory {
    static PreviousUserBuilder create() {
        return new PreviousUserBuilder();
    }
}
