package com.apptimize;

/**
 * Kinds of reported events, and the scopes of attribute keys, each with a one-character prefix.
 */
enum EventType {
    CACHE_DISABLED('a'), CACHE_ENTRY_FOUND('b'), CERTIFICATE('c'), CHECKSUM_MISMATCH('k'), CHILD_OF_CONTAINER('h'),
    DEFAULT('0'), DEVICE('d'), ENROLLED_TESTS('e'), ERROR('x'), FILE_LOCK_FAILED('f'), FILTERS('t'), LOCAL('l'),
    QUERY('q'), SERVER('v'), SERVICE_PROCESS_MISMATCH('m'), SETTINGS('g'),
    USER('u'), USER_DERIVED('r'), USER_HISTORY('y'), USER_PROPERTIES('o'), USER_SESSION('n');

    private final String prefix;

    EventType(char prefix) {
        this.prefix = String.valueOf(prefix);
    }

    String getPrefix() {
        return prefix;
    }

    // The key without this type's prefix, or null if the key has another prefix
    String getUnqualifiedKey(String key) {
        return key.startsWith(prefix) ? key.substring(prefix.length()) : null;
    }
}
