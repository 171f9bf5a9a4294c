/*
 * Extends Lifecycle with hooks that bind methods, attach the object under a parent at a position,
 * release it, and drive its start, pause, resume and refresh steps.
 */
package com.apptimize;

import java.lang.reflect.Method;

public interface LifecycleHooks extends Lifecycle{

    <S, T, V> void register(Bindings<S, T, V> bindings, Method method);

    void attach(Lifecycle parent, Integer position);

    void release();

    void onStart();

    void updateState();

    void pause();

    void resume();

    void refreshChildren();
}
