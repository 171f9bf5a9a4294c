package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * The pipeline that chooses the user's variants: it holds the app key and the user id, from which
 * the user's bucket (0 to 999) is computed, that the allocations' ranges are checked against.
 */
class Range extends PipelineBuilder {
    static final int BUCKETS = 1000;

    private final int bucket;

    Range(String appKey, String userId, EventFilter filter) {
        super(filter);
        CRC32 hash = new CRC32();
        hash.update(String.valueOf(appKey).getBytes(StandardCharsets.UTF_8));
        hash.update(0);
        hash.update(String.valueOf(userId).getBytes(StandardCharsets.UTF_8));
        this.bucket = (int) (hash.getValue() % BUCKETS);
    }

    static Integer getBucket(Range range) {
        return range.bucket;
    }
}
