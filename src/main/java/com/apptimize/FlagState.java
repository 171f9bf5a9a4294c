/*
 * Holds one static boolean, false until set; the class cannot be instantiated.
 */
package com.apptimize;

final class FlagState {
    static boolean flipped;

    private FlagState() {
    }
}
