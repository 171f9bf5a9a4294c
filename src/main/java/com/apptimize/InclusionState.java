/*
 * Two states that tell whether an item is included or not.
 */
package com.apptimize;

enum InclusionState {
    INCLUDED, NOT_INCLUDED
}
