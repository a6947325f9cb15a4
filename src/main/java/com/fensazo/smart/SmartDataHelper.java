/*
 * The constructor reads and splits the whole asset script, so a missing asset makes construction
 * fail with IOException. SQLiteOpenHelper later calls onCreate to run the statements when the
 * database file is first made, and onUpgrade when the version passed in is higher than the stored
 * one.
 */
package com.fensazo.smart;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The cache database. It is created from the SQL script in the asset named by databaseSql, one
 * statement per ';'.
 */
public class SmartDataHelper extends SQLiteOpenHelper {

    private final String[] statements;
    private final SmartVersionHandler versionHandler;

    public SmartDataHelper(Context context, String dbName, int version, String databaseSql, SmartVersionHandler versionHandler) throws IOException {
        super(context, dbName, null, version);
        InputStream in = context.getAssets().open(databaseSql);
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) != -1; ) {
            script.write(buffer, 0, read);
        }
        in.close();
        // The split ignores SQL quoting, so the script may contain ';' only where a statement
        // ends.
        statements = script.toString("UTF-8").split(";");
        this.versionHandler = versionHandler;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String statement : statements) {
            // Skips the blank piece after the final ';' and any empty statements.
            if (statement.trim().length() > 0) {
                db.execSQL(statement);
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without a handler, an upgrade leaves the schema unchanged while the stored version still
        // moves up.
        if (versionHandler != null) {
            versionHandler.onUpgrade(db, oldVersion, newVersion);
        }
    }

    public SQLiteDatabase getDB() {
        return getWritableDatabase();
    }
}
