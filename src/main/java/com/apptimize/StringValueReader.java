package com.apptimize;

import java.util.concurrent.atomic.AtomicReference;

final class StringValueReader extends NamedEntity<String> {
    @Override
    public String read() {
        final AtomicReference<String> result = new AtomicReference<>(null);
        Executor.execute(new StringFetchTask(this, result));
        return result.get();
    }
}
