/*
 * Passes this reader, with its attribute name, to an AttributeFetchTask on Executor and returns
 * what the task stored in the shared reference, else null.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class SyncAttributeReader extends NamedEntity<Object> {
    final String attributeName;

    SyncAttributeReader(String attributeName) {
        this.attributeName = attributeName;
    }

    @Override
    public Object compute() {
        final AtomicReference<Object> value = new AtomicReference<>(null);
        Executor.execute(new AttributeFetchTask(this, value));
        return value.get();
    }
}
