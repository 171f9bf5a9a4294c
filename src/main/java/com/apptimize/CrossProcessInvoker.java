package com.apptimize;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CrossProcessInvoker {
    private static final String logTag = CrossProcessInvoker.class.getSimpleName();
    private ThreadLocal<CallRecord> currentCall = new ThreadLocal<>();
    private final Map<String, Method> methods;
    private final String name;
    private final SdkCore recorder;
    private final EventTarget target;

    CrossProcessInvoker(EventTarget target, SdkCore recorder, String name, Map<String, Method> methods) {
        this.target = target;
        this.recorder = recorder;
        this.name = name;
        this.methods = Collections.unmodifiableMap(new HashMap(methods));
    }

    public EventTarget getTarget() {
        return this.target;
    }

    public Method findMethod(String methodName) {
        return this.methods.get(methodName);
    }

    public long invoke(String method, Object... args) {
        if (strings[2].equals(method)) {
            synchronized (this.target) {
                return this.target.checksum();
            }
        }
        Method m = findMethod(method);
        this.currentCall.set(new CallRecord(method, args));
        try {
            synchronized (this.target) {
                m.invoke(this.target, args);
                return this.target.checksum();
            }
        } catch (IllegalAccessException e) {
            SdkLog.error(logTag, strings[1], e);
            return 0L;
        } catch (InvocationTargetException e) {
            SdkLog.error(logTag, strings[3], e);
            return 0L;
        } finally {
            this.currentCall.set(null);
        }
    }

    public void recordOnce(String method, long timeInMicros, Object... args) {
        if (this.recorder.isStarted()) {
            CallRecord call = this.currentCall.get();
            if (call != null && call.method.equals(method) && Arrays.equals(call.args, args)) {
                return;
            }
        }
        this.recorder.queueLog(this.name, method, timeInMicros, args);
    }

    public void finish(long timeInMicros) {
        this.recorder.verifyService();
        recordOnce(strings[0], timeInMicros, new Object[0]);
    }

    public void record(String method, long timeInMicros, Object... args) {
        if (this.recorder.isStarted()) {
            CallRecord call = this.currentCall.get();
            if (call != null && call.method.equals(method) && Arrays.equals(call.args, args)) {
                return;
            }
        }
        this.recorder.log(this.name, method, timeInMicros, args);
    }

    public void recordTime(long value) {
        this.recorder.recordValue(this.name, value);
    }

    private static class CallRecord {
        private final String method;
        private final Object[] args;

        CallRecord(String method, Object[] args) {
            this.method = method;
            this.args = args;
        }
    }

    private static final String[] strings = {"f2\"", "&XeJ\u00044hGC%yEH,oV[6\u007fX[!6", "(h\"y4,gK@?", "$pDb>?b~_\u007fut\u001b]8!bJB>~bK@8}\u001c"};
}
