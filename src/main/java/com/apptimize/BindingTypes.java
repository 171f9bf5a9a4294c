/*
 * Holds a single public static flag, false until code sets it.
 */
package com.apptimize;

class BindingTypes {
    public static boolean flag;
}
