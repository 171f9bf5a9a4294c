/*
 * Parses stored decimal text into a Long; other text throws NumberFormatException.
 */
package com.apptimize;

class LongSerializer implements Serializer<Long> {
    @Override
    public Long deserialize(String serialized) {
        return Long.parseLong(serialized);
    }
}
