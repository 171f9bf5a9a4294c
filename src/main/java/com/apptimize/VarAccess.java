/*
 * Static accessors that read an ApptimizeVar's name and value fields directly.
 */
package com.apptimize;

class VarAccess {
    static String getName(ApptimizeVar var) {
        return var.name;
    }

    static Object getValue(ApptimizeVar var) {
        return var.value;
    }
}
