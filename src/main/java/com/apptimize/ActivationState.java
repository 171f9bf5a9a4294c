/*
 * Names two states, ON and OFF.
 */
package com.apptimize;

enum ActivationState {
    ON, OFF
}
