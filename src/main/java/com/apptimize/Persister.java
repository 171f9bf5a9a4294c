/*
 * One method, persist, with no arguments and no result.
 */
package com.apptimize;

interface Persister {
    void persist();
}
