package com.apptimize;

/**
 * The {@link TaggedLoggerBuilder} under the name the engine uses.
 */
class ProxyFactory extends TaggedLoggerBuilder {
    ProxyFactory(Object owner) {
        super(owner);
    }
}
