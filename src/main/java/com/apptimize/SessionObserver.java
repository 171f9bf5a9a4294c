package com.apptimize;

/**
 * Marks a class that follows the app's sessions.
 */
interface SessionObserver {
}
