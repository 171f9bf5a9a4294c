package com.apptimize;

import java.lang.reflect.Method;
import java.util.List;

/**
 * A named property whose setter methods are checked on the call stack.
 */
public interface CallContext {
    List<Method> getMethods();

    String getName();
}
