/*
 * A final TextViewGravity subclass that adds no members of its own.
 */
package com.apptimize;

final class StartAlignedGravity extends TextViewGravity {
    /**
     * The argument is dropped; only the superclass's no-argument constructor runs.
     */
    StartAlignedGravity(Object unused) {
    }
}
