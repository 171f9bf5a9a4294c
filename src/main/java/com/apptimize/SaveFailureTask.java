/*
 * Hands a JSONException raised while serializing a registration to the error reporter of the
 * dispatcher's environment, as an ERROR event. The reporter is looked up when the task runs, not
 * when it is made.
 */
package com.apptimize;

import org.json.JSONException;

/**
 * Reports an entry that {@link Dispatcher} could not serialize.
 */
class SaveFailureTask extends FeatureFlags {
    final Dispatcher dispatcher;
    final Registration<?> registration;
    final JSONException exception;

    SaveFailureTask(Dispatcher dispatcher, Registration<?> registration, JSONException exception) {
        this.dispatcher = dispatcher;
        this.registration = registration;
        this.exception = exception;
    }

    @Override
    public void run() {
        dispatcher.environment.getErrorReporter().report(EventType.ERROR, exception);
    }
}
