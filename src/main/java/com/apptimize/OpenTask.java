package com.apptimize;

/**
 * Opens (and so creates) a {@link DatabaseHelper}'s database in the background.
 */
class OpenTask extends BaseTask {
    final DatabaseHelper helper;

    OpenTask(DatabaseHelper helper) {
        this.helper = helper;
    }

    @Override
    public void run() {
        helper.openDatabase();
    }
}
