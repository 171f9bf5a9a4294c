package com.apptimize;

import java.io.OutputStream;

/**
 * An output stream that {@link StreamCloseTask} closes, reporting failures to its handler.
 */
class StreamWriter {
    static final String TAG = StreamWriter.class.getSimpleName();

    OutputStream stream;
    ErrorHandler errorHandler;

    interface ErrorHandler {
        void report(Exception e);
    }
}
