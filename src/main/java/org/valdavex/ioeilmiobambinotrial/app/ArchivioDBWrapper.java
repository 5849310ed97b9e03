/*
 * Opens the SQLite file database.db and, on first use, creates one table of archive entries. Each
 * row has an autoincrement _id, a folder and an image file name as text, an integer date and a
 * note. onUpgrade drops the table and recreates it, so any change of DATABASE_VERSION discards
 * every stored row.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ArchivioDBWrapper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "database.db";
    private static final int DATABASE_VERSION = 1;

    public static final String TABLENAME = "archiviodocumenti";

    /**
     * Named _id, the key column Android cursor adapters look for.
     */
    public static final String ID = "_id";
    public static final String CARTELLA = "cartella";
    public static final String NOMEIMGFILE = "nomeimgfile";
    public static final String DATA = "data";
    public static final String NOTE = "note";


    private static final String DATABASE_CREATE = "create table " +
            TABLENAME + "(" + ID + " integer primary key autoincrement," +
            CARTELLA + " text," +
            NOMEIMGFILE + " text," +
            DATA + " integer," +
            NOTE + " text" +
            ");";


    public ArchivioDBWrapper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Existing rows are not migrated; the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLENAME);
        onCreate(db);
    }

}
