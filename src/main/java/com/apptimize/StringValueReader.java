/*
 * Returns the string a ReturnValueTask leaves in a shared reference after Executor runs it, or
 * null if none was set.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueReader extends NamedEntity<String> {
    @Override
    public String compute() {
        final AtomicReference<String> result = new AtomicReference<>(null);
        Executor.execute(new ReturnValueTask(this, result));
        return result.get();
    }
}
