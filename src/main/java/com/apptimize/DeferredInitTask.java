/*
 * Task that logs one fixed message under NativeBridge's tag and then marks the bridge as running
 * asynchronously through setIsRunningAsync(true). The message is built once, in the static
 * initializer, before any instance exists.
 */
package com.apptimize;

class DeferredInitTask extends Flags {
    private static final String logMessage;
    final NativeBridge bridge;

    static {
        // Decodes the XOR-obfuscated string.
        char[] chars = "".toCharArray();
        int i = 0;
        // Each character is XORed with one of five keys, chosen by its index modulo 5; indexes 0,
        // 5 and 10 all use the case-0 key. The result is interned, so every use shares one pooled
        // instance.
        while (i < chars.length) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 27;
                    break;
                case 2:
                    key = 20;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
            i++;
        }
        logMessage = new String(chars).intern();
    }

    DeferredInitTask(NativeBridge nativeBridge) {
        super();
        this.bridge = nativeBridge;
    }

    @Override
    public void run() {
        SdkLog.debugQuiet(NativeBridge.TAG, logMessage);
        this.bridge.setIsRunningAsync(true);
    }
}
