package com.apptimize;

/**
 * The {@link MethodRegistry} under the name {@link ImageLoader} uses.
 */
class MethodInvokerBuilder extends MethodRegistry {
    MethodInvokerBuilder(Object owner) {
        super(owner);
    }
}
