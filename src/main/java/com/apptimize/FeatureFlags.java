/*
 * An abstract subclass of Flags that holds five static boolean switches, all false at start.
 */
package com.apptimize;

abstract class FeatureFlags extends Flags {
    static boolean countStages;
    static boolean enabled;
    static boolean flag;
    static boolean initialized;
    static boolean toggle;
}
