/*
 * A gravity type built from one argument, which it discards.
 */
package com.apptimize;

final class EndAlignedGravity extends TextViewGravity {
    EndAlignedGravity(Object unused) {
    }
}
