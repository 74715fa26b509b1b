/*
 * Stores push registration IDs in a single SQLite table, gcminfo, one row per sender ID and app
 * package. MainActivity looks a row up with getGcmModel(projectId, descr) and writes one with
 * addGcmModel after registering. The lookup by id, getAllRows, updateRow and deleteRow work on the
 * same four columns. Every read maps columns by position 0 to 3, so each depends on the column
 * order set in onCreate.
 */
package com.lantarix.malinois;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.LinkedList;
import java.util.List;

public class MySQLiteHelper extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_GCM = "gcminfo";
    private static final String KEY_ID = "id";
    private static final String KEY_PROJECTID = "projectId";
    private static final String KEY_GCMID = "gcmId";
    private static final String KEY_DESCR = "descr";

    private static final String DATABASE_NAME = "MyGcm2015hjkqwpmxDB";
    /**
     * Column order here matches the CREATE statement and the positional reads below.
     */
    private static final String[] COLUMNS = {KEY_ID, KEY_PROJECTID, KEY_GCMID, KEY_DESCR };

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs when the database file is first created; id is autoincremented, so callers never supply
     * it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_GCMINFO_TABLE = "CREATE TABLE " + TABLE_GCM + " ( " +
                KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                KEY_PROJECTID + " TEXT, " +
                KEY_GCMID + " TEXT, " +
                KEY_DESCR + " TEXT )";

        db.execSQL(CREATE_GCMINFO_TABLE);
    }

    /**
     * Any version change drops the table and recreates it empty, so stored IDs are lost and
     * MainActivity registers again on its next launch with a network.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_GCM);

        this.onCreate(db);
    }

    /**
     * Inserts without checking for an existing row, so repeated calls for the same sender and
     * package create duplicates; the model's own id is ignored in favour of the autoincrement
     * value.
     */
    public void addGcmModel(GcmModel gcmModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PROJECTID, gcmModel.getProjectId());
        values.put(KEY_GCMID, gcmModel.getGcmId());
        values.put(KEY_DESCR, gcmModel.getDescr());

        db.insert(TABLE_GCM, null, values);

        db.close();
    }

    /**
     * Returns null when no row has that id; otherwise the first column's text is parsed back to an
     * int.
     */
    public GcmModel getGcmModel(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor =
                db.query(TABLE_GCM,
                        COLUMNS,
                        " id = ?",
                        new String[]{String.valueOf(id)},
                        null,
                        null,
                        null,
                        null);

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }

        GcmModel gcmModel = new GcmModel();
        gcmModel.setId(Integer.parseInt(cursor.getString(0)));
        gcmModel.setProjectId(cursor.getString(1));
        gcmModel.setGcmId(cursor.getString(2));
        gcmModel.setDescr(cursor.getString(3));
        cursor.close();

        return gcmModel;
    }

    /**
     * String.valueOf turns a null argument into the text "null", which then matches only rows
     * stored with that text. If several rows match, the first the cursor returns is used; if none
     * match, null is returned.
     */
    public GcmModel getGcmModel(String projectId, String descrPackage) {
        GcmModel gcmModel = null;

        SQLiteDatabase db = this.getReadableDatabase();
        String query = "SELECT * FROM " + TABLE_GCM + " WHERE projectId = ? AND descr = ?";

        Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(projectId), String.valueOf(descrPackage)});

        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();

            gcmModel = new GcmModel();
            gcmModel.setId(Integer.parseInt(cursor.getString(0)));
            gcmModel.setProjectId(cursor.getString(1));
            gcmModel.setGcmId(cursor.getString(2));
            gcmModel.setDescr(cursor.getString(3));
        }
        cursor.close();
        return gcmModel;
    }

    /**
     * Returns every row in cursor order, or an empty list for an empty table.
     */
    public List<GcmModel> getAllRows() {
        List<GcmModel> gcmModels = new LinkedList<GcmModel>();

        String query = "SELECT  * FROM " + TABLE_GCM;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        GcmModel gcmModel = null;
        if (cursor.moveToFirst()) {
            do {
                gcmModel = new GcmModel();
                gcmModel.setId(Integer.parseInt(cursor.getString(0)));
                gcmModel.setProjectId(cursor.getString(1));
                gcmModel.setGcmId(cursor.getString(2));
                gcmModel.setDescr(cursor.getString(3));

                gcmModels.add(gcmModel);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return gcmModels;
    }

    /**
     * Matches on the model's id and returns the number of rows changed, which is 0 if that id does
     * not exist.
     */
    public int updateRow(GcmModel gcmModel) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_PROJECTID, gcmModel.getProjectId());
        values.put(KEY_GCMID, gcmModel.getGcmId());
        values.put(KEY_DESCR, gcmModel.getDescr());

        int i = db.update(TABLE_GCM,
                values,
                KEY_ID + " = ?",
                new String[]{String.valueOf(gcmModel.getId())});

        db.close();

        return i;
    }

    /**
     * Deletes by the model's id only; the other fields are not compared.
     */
    public void deleteRow(GcmModel gcmModel) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_GCM,
                KEY_ID + " = ?",
                new String[]{String.valueOf(gcmModel.getId())});
        db.close();
    }
}
