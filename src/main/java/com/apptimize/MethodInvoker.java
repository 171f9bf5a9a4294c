/*
 * Declares one operation that takes a reflective Method and two objects and returns an object
 * result.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvoker {

    Object invoke(Method method, Object obj, Object obj2);
}
