package com.apptimize;

import java.lang.reflect.Method;

public interface LifecycleHooks extends Lifecycle{

    <S, T, V> void register(Bindings<S, T, V> bindings, Method method);

    void attach(Lifecycle lifecycle, Integer order);

    void release();

    void onStart();

    void onStop();

    void pause();

    void resume();

    void detach();
}
