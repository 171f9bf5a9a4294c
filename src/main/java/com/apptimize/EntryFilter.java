package com.apptimize;

import java.util.Map;

/**
 * Chooses attribute entries by their qualified key and value.
 */
interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
