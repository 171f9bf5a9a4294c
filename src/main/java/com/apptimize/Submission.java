package com.apptimize;

/**
 * An entry handed to the event queue from outside the engine.
 */
interface Submission {
}
