/*
 * A two-value enum that marks something as excluded or not excluded.
 */
package com.apptimize;

enum ExclusionState {
    EXCLUDED, NOT_EXCLUDED
}
