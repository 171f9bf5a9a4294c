package com.apptimize;

/**
 * Opens transactions on a database.
 */
interface StorageProvider {
    // Drops the tables and creates them anew
    void recreate();

    // Reads stored values
    Storage createStorage();

    // Writes stored values and reads or removes the stored entries
    StoreTransaction createTransaction();
}
