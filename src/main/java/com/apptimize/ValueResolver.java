/*
 * Maps a string key to a value typed only as Object.
 */
package com.apptimize;

interface ValueResolver {
    Object resolve(String key);
}
