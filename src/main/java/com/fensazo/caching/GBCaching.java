/*
 * Converts JSON arrays or objects into lists of string maps and moves them in and out of the
 * SQLite database reached through SmartApplication.getDataHelper(). cacheData writes rows, and
 * both getDataFromCache methods read them back through toRows, so a cached table comes back in the
 * same map shape that parseData builds from a reply. No state is kept between calls, and the
 * constructor ignores its context.
 */
package com.fensazo.caching;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fensazo.smart.SmartApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Turns JSON replies into rows of strings and keeps them in the cache database. Nested arrays and
 * objects stay as their JSON text.
 */
public class GBCaching {

    public GBCaching(Context context) {
    }

    /**
     * Stores rows in table, keeping the keys that are columns of it. Unless append is true, the
     * rows replace what the table held.
     */
    public void cacheData(JSONArray rows, boolean append, String table) throws JSONException {
        SQLiteDatabase db = SmartApplication.getDataHelper().getDB();
        // A query limited to "0" rows returns no data but still reports the table's column names,
        // and only keys matching those names are stored below.
        Cursor columns = db.query(table, null, null, null, null, null, null, "0");
        String[] names = columns.getColumnNames();
        columns.close();
        // The delete and the inserts share one transaction, so if getJSONObject throws part way,
        // setTransactionSuccessful is never reached and endTransaction rolls back, leaving the old
        // rows.
        db.beginTransaction();
        try {
            if (!append) {
                db.delete(table, null, null);
            }
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                for (String name : names) {
                    if (row.has(name)) {
                        // Each value is stored as its toString text: a nested object becomes its
                        // JSON, a number its digits, and JSON null the text "null".
                        values.put(name, row.get(name).toString());
                    }
                }
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public ArrayList<HashMap<String, String>> parseData(JSONArray rows) throws JSONException {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            list.add(toRow(rows.getJSONObject(i)));
        }
        return list;
    }

    public ArrayList<HashMap<String, String>> parseData(JSONObject row) throws JSONException {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        list.add(toRow(row));
        return list;
    }

    public ArrayList<HashMap<String, String>> getDataFromCache(String table) {
        return toRows(SmartApplication.getDataHelper().getDB().query(table, null, null, null, null, null, null));
    }

    /**
     * Runs sql, a whole SELECT statement, and returns its rows.
     */
    public ArrayList<HashMap<String, String>> getDataFromCache(String table, String sql) {
        return toRows(SmartApplication.getDataHelper().getDB().rawQuery(sql, null));
    }

    private ArrayList<HashMap<String, String>> toRows(Cursor cursor) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            HashMap<String, String> row = new HashMap<>();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.put(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(row);
        }
        cursor.close();
        return list;
    }

    private HashMap<String, String> toRow(JSONObject object) throws JSONException {
        HashMap<String, String> row = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Unlike cacheData, JSON null becomes a real null here, so one field can read as null
            // when parsed from a reply but as "null" when read back from the cache.
            row.put(key, object.isNull(key) ? null : object.get(key).toString());
        }
        return row;
    }
}
