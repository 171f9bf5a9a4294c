/*
 * Holds one static int field, zero until some code sets it.
 */
package com.apptimize;

class Guard {
    static int level;
}
