package com.apptimize;

/**
 * Handles the response of one endpoint.
 */
abstract class ResponseHandler<T> {
    public abstract boolean isRequired();

    public abstract String getEndpoint();

    public abstract T getFallback();

    public abstract void onResponse(T response);
}
