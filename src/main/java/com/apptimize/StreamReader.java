/*
 * Abstract base for parsers that turn an InputStream into a T. It holds the ApiClient passed in
 * and four public strings, all null at first, for subclasses or callers to set.
 */
package com.apptimize;

import java.io.InputStream;

abstract class StreamReader<T> {
    public String boundary;
    public String contentType;
    public String encoding;
    public String mimeType;
    final ApiClient parser;

    public abstract T parse(InputStream inputStream);

    private StreamReader(ApiClient configParser) {
        this.parser = configParser;
        this.contentType = null;
        this.encoding = null;
        this.boundary = null;
        this.mimeType = null;
    }

    /**
     * This is the only non-private constructor. The marker argument is never read; it only gives
     * this constructor a signature distinct from the private one.
     */
    StreamReader(ApiClient configParser, AccessMarker marker) {
        this(configParser);
    }
}
