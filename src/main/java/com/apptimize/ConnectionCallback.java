package com.apptimize;

/**
 * Receives what happens on a {@link ConnectionRequest}.
 */
interface ConnectionCallback {
    void onOpen();

    void onMessage(String text);

    void onBinary(byte[] bytes);

    void onClose(int code, String reason);

    void onError(Exception e);
}
