/*
 * Computes metadata state flags by handing a shared reference, seeded with an empty set, to a
 * fetch task run through Executor.
 */
package com.apptimize;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicReference;

final class MetadataFlagsReader extends NamedEntity<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> {
    @Override
    public EnumSet<Apptimize.ApptimizeMetadataStateFlags> compute() {
        final AtomicReference<EnumSet<Apptimize.ApptimizeMetadataStateFlags>> statusRef = new AtomicReference<>(EnumSet.noneOf(Apptimize.ApptimizeMetadataStateFlags.class));
        Executor.execute(new FlagsFetchTask(this, statusRef));
        // Returns the empty set unless the task has stored a value by the time this line runs.
        return statusRef.get();
    }
}
