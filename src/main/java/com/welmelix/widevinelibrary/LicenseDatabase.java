/*
 * Wraps one writable SQLite connection, opened in the constructor through WelmelixDatabaseHelper,
 * and maps rows of three tables to ContentLicense and TimeWindow objects and back. Every method
 * uses that one connection, so no method may be called after close. Licences are keyed by content
 * id and site id, and the time table is read as a single row. clear removes all Content and Auth
 * rows, whatever their owner; only the Time row is limited to the owner.
 */
package com.welmelix.widevinelibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The SDK's records in SQLite (tables of WelmelixDatabaseHelper): the offline licences of each
 * content (Content), the secure-time window (Time) and the sites the licence server validated
 * (Auth). Values are bound as parameters.
 */
class LicenseDatabase {

    private static final String DATABASE_NAME = "welmelix_license.db";
    /**
     * A higher number than the one on disk makes the helper run its upgrade path on the existing
     * database.
     */
    private static final int DATABASE_VERSION = 3;

    private final WelmelixDatabaseHelper helper;
    private final SQLiteDatabase db;

    public LicenseDatabase(Context context) {
        helper = new WelmelixDatabaseHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
        // getWritableDatabase may create or upgrade the file, so the constructor can be slow and
        // can throw. The session manager catches such failures.
        db = helper.getWritableDatabase();
    }

    public void close() {
        helper.close();
    }

    /** The licence stored for the content on the site, or null. */
    public ContentLicense getLicense(String cid, String siteId) {
        // If several rows share the pair, the one with the highest contentIndex is returned.
        // insertLicense never deletes earlier rows.
        try (Cursor cursor = db.query("Content", null, "cid = ? AND siteId = ?", new String[] {cid, siteId}, null, null, "contentIndex DESC", "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            ContentLicense license = new ContentLicense();
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing, so a
            // schema mismatch fails instead of returning null.
            license.contentIndex = cursor.getInt(cursor.getColumnIndexOrThrow("contentIndex"));
            license.keySetId = cursor.getString(cursor.getColumnIndexOrThrow("keySetId"));
            license.cid = cursor.getString(cursor.getColumnIndexOrThrow("cid"));
            license.playbackDuration = cursor.getString(cursor.getColumnIndexOrThrow("playbackDuration"));
            license.licenseDuration = cursor.getString(cursor.getColumnIndexOrThrow("licenseDuration"));
            license.registeredDate = cursor.getString(cursor.getColumnIndexOrThrow("registeredDate"));
            license.siteId = cursor.getString(cursor.getColumnIndexOrThrow("siteId"));
            return license;
        }
    }

    public void insertLicense(ContentLicense license) {
        ContentValues values = new ContentValues();
        values.put("keySetId", license.keySetId);
        values.put("cid", license.cid);
        values.put("playbackDuration", license.playbackDuration);
        values.put("licenseDuration", license.licenseDuration);
        values.put("registeredDate", license.registeredDate);
        values.put("siteId", license.siteId);
        // db.insert returns the new row id, or -1 when the row was not written. That value is cast
        // to int and stored in the caller's object.
        license.contentIndex = (int) db.insert("Content", null, values);
    }

    public void deleteLicense(String cid, String siteId) {
        db.delete("Content", "cid = ? AND siteId = ?", new String[] {cid, siteId});
    }

    public void deleteAllLicenses(String siteId) {
        db.delete("Content", "siteId = ?", new String[] {siteId});
    }

    /** Keeps the site the licence server validated (key: site id, value: SDK code). */
    public void saveSiteInfo(StringPair site) {
        // Deleting first means repeated saves for one site id leave a single row.
        db.delete("Auth", "siteId = ?", new String[] {site.key});
        ContentValues values = new ContentValues();
        values.put("siteId", site.key);
        values.put("sdkCode", site.value);
        db.insert("Auth", null, values);
    }

    /** The secure-time window, or null before the first check. */
    public TimeWindow getTimeWindow() {
        // The first row is read with no ordering, so the table must hold one window. With several
        // rows, which one is returned is not defined.
        try (Cursor cursor = db.query("Time", null, null, null, null, null, null, "1")) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            TimeWindow window = new TimeWindow();
            window.label = cursor.getString(cursor.getColumnIndexOrThrow("owner"));
            // The column names differ from the fields: owner is the label, tickTime is the start
            // time stored as text, and tickCount is the end time. A non-numeric tickTime throws
            // NumberFormatException.
            window.startTime = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("tickTime")));
            window.endTime = cursor.getLong(cursor.getColumnIndexOrThrow("tickCount"));
            return window;
        }
    }

    /**
     * Returns the new row id, or -1 on failure.
     */
    public long insert(TimeWindow window) {
        return db.insert("Time", null, timeValues(window));
    }

    public void update(TimeWindow window) {
        // Rows are matched by owner, so a window whose label changed since it was inserted updates
        // nothing.
        db.update("Time", timeValues(window), "owner = ?", new String[] {window.label});
    }

    /** Forgets what the owner's records held: its time window, the licences and the validated sites. */
    public void clear(String owner) {
        db.delete("Time", "owner = ?", new String[] {owner});
        db.delete("Content", null, null);
        db.delete("Auth", null, null);
    }

    /**
     * This mapping must stay the exact inverse of getTimeWindow's. startTime goes in as text so
     * that parsing it back yields the same long.
     */
    private static ContentValues timeValues(TimeWindow window) {
        ContentValues values = new ContentValues();
        values.put("owner", window.label);
        values.put("tickTime", String.valueOf(window.startTime));
        values.put("tickCount", window.endTime);
        return values;
    }
}
