package com.apptimize;

import java.net.HttpURLConnection;

/**
 * Receives the outcome of a {@link ApiClient} request.
 */
interface HttpCallback<T> {
    /** The server answered 2xx; {@code response} is the parsed body. */
    void onSuccess(T response, HttpURLConnection conn);

    /** The server answered with a status other than 2xx. */
    void onFailure(HttpURLConnection conn);

    /** No connection could be made. */
    void onUnreachable();

    /** The server answered 2xx but the body could not be read or parsed. */
    void onAborted();
}
