package com.apptimize;

/**
 * Builds the entry that records the user id in use before a change.
 */
class PreviousUserBuilder extends StringSpec<PreviousUserBuilder> {
    PreviousUserBuilder() {
        super(EntryKind.PREVIOUS_USER);
    }

    PreviousUserBuilder setUserId(String userId) {
        return setValue(userId);
    }

    @Override
    protected PreviousUserBuilder self() {
        return this;
    }
}
