package com.apptimize;

/**
 * The {@link MethodRegistry} under the name {@link AttributeStore} uses.
 */
class InvokerBuilder extends MethodRegistry {
    InvokerBuilder(Object owner) {
        super(owner);
    }
}
