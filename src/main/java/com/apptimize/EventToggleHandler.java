/*
 * Merges an allocation event's parameters into the shared builder only while the toggle reads
 * true.
 */
package com.apptimize;

class EventToggleHandler extends EventVisitor {

    private final ParametersBuilder builder;

    private Toggle flag;

    public EventToggleHandler(ParametersBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean handleEvent(Allocation event) {
        // flag is null until setFlag is called, so setFlag must run before any event arrives.
        if (this.flag.get().booleanValue()) {
            this.builder.merge(event.getParameters());
        }

        // Returns true whether or not anything was merged.
        return true;
    }

    static Toggle setFlag(EventToggleHandler handler, Toggle flag) {
        handler.flag = flag;
        return flag;
    }
}
