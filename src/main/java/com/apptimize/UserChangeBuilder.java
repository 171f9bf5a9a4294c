package com.apptimize;

/**
 * Builds the entry that records the new user id after a change.
 */
class UserChangeBuilder extends StringSpec<UserChangeBuilder> {
    UserChangeBuilder() {
        super(EntryKind.USER_CHANGE);
    }

    UserChangeBuilder setUserId(String userId) {
        return setValue(userId);
    }

    @Override
    protected UserChangeBuilder self() {
        return this;
    }
}
