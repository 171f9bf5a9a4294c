/*
 * Checks whether a given method is on the current thread's call stack by comparing declaring class
 * and method name with each stack frame. When the environment enables it, the first stack trace
 * captured for a thread is kept in a shared map and reused by later checks on that thread. A
 * listener is registered with the environment at construction. One decoded method name is always
 * reported as not on the stack.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashMap;

public class StackInspector
{
    private static String simpleName;
    private Environment environment;

    public StackInspector(Environment environment)
    {
        super();
        this.environment = environment;
        environment.addListener(new StackInspectorListener(this));
    }

    /**
     * HookUtil frames are skipped unless the flag is nonzero, and a nonzero flag also ends the
     * scan after the first frame. Overloads are not told apart, because only names are compared.
     */
    public boolean isOnStack(Method method)
    {
        final int check = RuntimeFlags.check;

        final Thread currentThread = Thread.currentThread();

        StackTraceElement[] stackTrace = null;
        if (environment.isStackCacheEnabled()) {
            // Locking on the instance guards the cache map, which threads share.
            synchronized(this) {
                if (cache != null) {
                    // Get the cached value for this thread, or if absent, populate it:
                    stackTrace = cache.get(currentThread);
                    if (stackTrace == null) {
                        stackTrace = currentThread.getStackTrace();
                        cache.put(currentThread, stackTrace);
                    }
                }
            }
        }

        if (stackTrace == null) {
            stackTrace = currentThread.getStackTrace();
        }

        final String methodName = method.getName();

        // This check runs after the stack is captured, so a call with the skipped name still fills
        // the cache.
        if (methodName.equals(skipMethodName)) {
            return false;
        }

        for (final StackTraceElement element : stackTrace) {
            if (!element.getClassName().equals(HookUtil.class.getName()) || check != 0) {
                if (element.getClassName().equals(method.getDeclaringClass().getName())
                        && element.getMethodName().equals(methodName)) {
                    return true;
                }
            }
            if (check != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Per-thread stack snapshots; this class adds entries but never replaces them.
     */
    HashMap<Thread, StackTraceElement[]> cache = new HashMap<>();

    private static final String skipMethodName;

    // Decodes the name of the method that is never reported as on the stack.
    static {
        // Uses the same position-keyed decoding as the string tables, applied to a single name.
        char[] cs = "".toCharArray();
        for (int i = 0; i < cs.length; i++) {
            cs[i] ^= (i % 5) == 0 ? 71 :
                     (i % 5) == 1 ? 77 :
                     (i % 5) == 2 ? 25 :
                     (i % 5) == 3 ? 25 : 119;
        }
        skipMethodName = new String(cs).intern();
        simpleName = StackInspector.class.getSimpleName();
    }
}
