package com.fensazo.smart;

import android.database.sqlite.SQLiteDatabase;

/**
 * Moves the cache database from one schema version to the next.
 */
public interface SmartVersionHandler {
    void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
