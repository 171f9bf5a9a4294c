package com.apptimize;

/**
 * A dynamic variable that the app declared, with its default value.
 */
public class ApptimizeVar {
    String name;
    Object value;
}
