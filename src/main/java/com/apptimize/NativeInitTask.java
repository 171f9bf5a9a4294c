/*
 * Holds the arguments for a static native initializer obtained by reflection, invokes it once when
 * run, and stores the returned Integer in NativeBridge.initResult. The memory ranges, callback and
 * logger names, target SDK level, UnsafeOffsets and QA-log flag are fixed at construction. The
 * bridge's config and SamplingManager.isReady() are read at run time. A reflection failure is
 * logged through the bridge's hub and leaves initResult as it was.
 */
package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class NativeInitTask extends Flags {
    final String callbackClassName;
    final String callbackMethodName;
    final boolean enableQALogs;
    /**
     * The method is invoked with a null receiver, so it must be static; an instance method would
     * throw NullPointerException from invoke.
     */
    final Method initNative;
    final long libArtCompilerEnd;
    final long libArtCompilerEndX;
    final long libArtCompilerStart;
    final long libArtEnd;
    final long libArtEndX;
    final long libArtStart;
    final long libCrashReportEnd;
    final long libCrashReportStart;
    final NativeBridge bridge;
    final String nativeLoggerClassName;
    final String nativeLoggerMethodName;
    final int targetSdkVersion;
    /**
     * The five offsets are read from this object at run time and passed as five separate
     * arguments.
     */
    final UnsafeOffsets unsafeOffsets;
    private static final String[] messages;

    static {
        // Decodes the XOR-obfuscated strings.
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < decoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            int i = 0;
            // Each character is XORed with one of five keys, chosen by its index modulo 5; indexes
            // 1, 6 and 11 use the case-1 key.
            while (i < chars.length) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 2;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 88;
                        break;
                    default:
                        key = 55;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[index] = new String(chars).intern();
        }
        messages = decoded;
    }

    NativeInitTask(NativeBridge nativeBridge, Method method, long libArtStart, long libArtEnd, long libArtEndX, long libArtCompilerStart, long libArtCompilerEnd, long libArtCompilerEndX, long libCrashReportStart, long libCrashReportEnd, String callbackClassName, String callbackMethodName, String nativeLoggerClassName, String nativeLoggerMethodName, int targetSdkVersion, UnsafeOffsets unsafeOffsets, boolean enableQALogs) {
        super();
        this.bridge = nativeBridge;
        this.initNative = method;
        this.libArtStart = libArtStart;
        this.libArtEnd = libArtEnd;
        this.libArtEndX = libArtEndX;
        this.libArtCompilerStart = libArtCompilerStart;
        this.libArtCompilerEnd = libArtCompilerEnd;
        this.libArtCompilerEndX = libArtCompilerEndX;
        this.libCrashReportStart = libCrashReportStart;
        this.libCrashReportEnd = libCrashReportEnd;
        this.callbackClassName = callbackClassName;
        this.callbackMethodName = callbackMethodName;
        this.nativeLoggerClassName = nativeLoggerClassName;
        this.nativeLoggerMethodName = nativeLoggerMethodName;
        this.targetSdkVersion = targetSdkVersion;
        this.unsafeOffsets = unsafeOffsets;
        this.enableQALogs = enableQALogs;
    }

    @Override
    public void run() {
        try {
            // The arguments must match the native method's parameters in order: eight longs, two
            // callback names, config, two logger names, the SDK level, five offsets, the QA flag
            // and sampling readiness. Primitive values are autoboxed for invoke. The cast needs an
            // Integer or null result; a null result is stored as null.
            NativeBridge.initResult = (Integer) this.initNative.invoke(null, this.libArtStart, this.libArtEnd, this.libArtEndX, this.libArtCompilerStart, this.libArtCompilerEnd, this.libArtCompilerEndX, this.libCrashReportStart, this.libCrashReportEnd, this.callbackClassName, this.callbackMethodName, this.bridge.config, this.nativeLoggerClassName, this.nativeLoggerMethodName, this.targetSdkVersion, this.unsafeOffsets.runtimeOffset, this.unsafeOffsets.threadOffset, this.unsafeOffsets.classOffset, this.unsafeOffsets.methodOffset, this.unsafeOffsets.fieldOffset, this.enableQALogs, SamplingManager.isReady());
        } catch (IllegalAccessException e) {
            this.bridge.hub.getLog().debug(NativeBridge.TAG, messages[1], JsonMaps.describe(e));
        } catch (InvocationTargetException e) {
            // InvocationTargetException wraps an exception thrown by the invoked method itself.
            // describe is given the wrapper, not its cause.
            this.bridge.hub.getLog().debug(NativeBridge.TAG, messages[0], JsonMaps.describe(e));
        }
    }
}
