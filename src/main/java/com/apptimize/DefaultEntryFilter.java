package com.apptimize;

import java.util.Map;

/**
 * The filter that accepts every entry.
 */
class DefaultEntryFilter implements EntryFilter {
    @Override
    public boolean accept(Map.Entry<String, Object> entry) {
        return true;
    }
}
