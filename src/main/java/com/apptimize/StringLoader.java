package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads the engine's return value ({@link ReturnValueTask}) on the SDK's thread.
 */
final class StringLoader extends NamedEntity<String> {
    @Override
    public String compute() {
        final AtomicReference<String> result = new AtomicReference<>(null);
        Executor.execute(new ReturnValueTask(this, result));
        return result.get();
    }
}
