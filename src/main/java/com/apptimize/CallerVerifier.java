/*
 * Checks the current thread's stack against the methods a binding lists, and logs an error when
 * one of them appears in a way not allowed. A frame matches a method by class name and method name
 * only. A frame of a listed method is accepted only if it also matches the given method, no two
 * listed methods share a class and name, and that method's frames repeat no line number. Each
 * rejection is logged with the binding's name and a fresh exception for its trace; nothing is
 * thrown.
 */
package com.apptimize;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CallerVerifier {
    private static final String className;
    /**
     * Two message pieces; checkCallStack puts the binding name between element 1 and element 0.
     */
    private static final String[] messages;

    static {
        messages = new String[] {decode(""), decode("")};
        className = CallerVerifier.class.getSimpleName();
    }

    // Reverses the XOR masking of an embedded string
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles through five values by position, so one character masks differently
            // at positions 0 and 1 but the same at 0 and 5.
            switch (i % 5) {
                case 0:
                    mask = 72;
                    break;
                case 1:
                    mask = 40;
                    break;
                case 2:
                    mask = 9;
                    break;
                case 3:
                    mask = 24;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Line numbers and parameter types are not compared, so every overload and every call site of
     * the method match.
     */
    private static boolean isSameFrame(StackTraceElement element, Method checkedMethod) {
        if (!element.getClassName().equals(checkedMethod.getDeclaringClass().getName())) return false;
        if (!element.getMethodName().equals(checkedMethod.getName())) return false;
        return true;
    }

    /**
     * Returns true when two distinct Method objects share a declaring class and name, for example
     * two overloads; the equals check keeps a method from pairing with itself.
     */
    private static boolean hasDuplicateMethods(List<Method> checkedMethods) {
        boolean flag = ValueType.flag;
        for (Method m1 : checkedMethods) {
            for (Method m2 : checkedMethods) {
                if (m1.equals(m2) && !flag) continue;
                if (m1.getDeclaringClass().equals(m2.getDeclaringClass()) && m1.getName().equals(m2.getName())) {
                    return true;
                }
                if (flag) break;
            }
            if (flag) return false;
        }
        return false;
    }

    /**
     * Returns true when two frames of the method carry the same line number, as when the method is
     * on the stack twice from the same call site, for example through recursion.
     */
    private static boolean hasRepeatedLine(StackTraceElement[] elements, Method method) {
        boolean flag = ValueType.flag;
        Set<Integer> linesSeen = new HashSet<Integer>();
        StackTraceElement[] frames = elements;
        int length = frames.length;
        int i = 0;
        while (i < length) {
            StackTraceElement element = frames[i];
            if (CallerVerifier.isSameFrame(element, method)) {
                if (linesSeen.contains(element.getLineNumber())) {
                    return true;
                }
                linesSeen.add(element.getLineNumber());
            }
            ++i;
            if (flag) break;
        }
        return false;
    }

    /**
     * An error can be logged once for each frame and listed method that match, so one call may log
     * several times.
     */
    public static void checkCallStack(Bindings<?, ?, ?> binding, Method method) {
        boolean flag = ValueType.flag;
        List<Method> checkedMethods = binding.getMethods();
        StackTraceElement[] frames = Thread.currentThread().getStackTrace();
        int length = frames.length;
        int i = 0;
        while (i < length) {
            StackTraceElement element = frames[i];
            for (Method checkedMethod : checkedMethods) {
                if (CallerVerifier.isSameFrame(element, checkedMethod)) {
                    boolean allowed = false;
                    if (CallerVerifier.isSameFrame(element, method)) {
                        allowed = true;
                        if (CallerVerifier.hasDuplicateMethods(checkedMethods)) {
                            allowed = false;
                        }
                        // A new stack trace is taken here; checkedMethod and method both matched
                        // this frame, so they share class and name.
                        if (CallerVerifier.hasRepeatedLine(Thread.currentThread().getStackTrace(), checkedMethod)) {
                            allowed = false;
                        }
                    }
                    if (!allowed) {
                        String message = messages[1] + binding.getName() + messages[0];
                        SdkLog.error(className, message, new Exception());
                    }
                }
                if (flag) break;
            }
            ++i;
            if (flag) return;
        }
    }
}
