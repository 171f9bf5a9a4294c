package com.apptimize;

/**
 * {@link Range} under the name the state manager builds it by.
 */
class Condition2 extends Range {

    Condition2(String appKey, String userId, EventFilter filter) {
        super(appKey, userId, filter);
    }
}
