package com.apptimize;

class SdkParametersListener extends EventVisitor {
    final ParametersBuilder builder;

    final EventDispatcher dispatcher;

    SdkParametersListener(EventDispatcher dispatcher, ParametersBuilder builder) {
        super();
        boolean enabled = EventDispatcher.enabled;

        this.dispatcher = dispatcher;
        this.builder = builder;

        if(Flags.toggled) {
            EventDispatcher.enabled = !enabled;
        }

    }

    @Override
    public boolean handleEvent(Allocation event) {
        boolean enabled = EventDispatcher.enabled;
        this.builder.merge(event.getParameters());
        if(enabled) {
            Flags.toggled = !Flags.toggled;
        }
        return true;
    }
}
