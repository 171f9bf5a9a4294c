/*
 * Merges the parameters of every allocation event into the builder. Both construction and event
 * handling may also flip shared static flags.
 */
package com.apptimize;

class SdkParametersListener extends EventVisitor {
    final ParametersBuilder builder;

    final SdkParametersPreprocessor dispatcher;

    SdkParametersListener(SdkParametersPreprocessor dispatcher, ParametersBuilder builder) {
        super();
        // The old value is read before the assignment below, so the flip inverts it only when
        // Flags.toggled is set.
        boolean enabled = SdkParametersPreprocessor.enabled;

        this.dispatcher = dispatcher;
        this.builder = builder;

        if(Flags.toggled) {
            SdkParametersPreprocessor.enabled = !enabled;
        }

    }

    @Override
    public boolean handleEvent(Allocation event) {
        // Captured before the merge, so the toggle below depends on the state at the start of the
        // call.
        boolean enabled = SdkParametersPreprocessor.enabled;
        this.builder.merge(event.getParameters());
        if(enabled) {
            // Inverts the global toggle on each event while enabled is true.
            Flags.toggled = !Flags.toggled;
        }
        return true;
    }
}
