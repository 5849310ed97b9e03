/*
 * Wraps the SQLite table archiviodocumenti, whose rows hold a folder, an image file name, a date
 * value and a note. Callers build it with a Context and call open to get the writable database.
 * They then add, modify, delete or query rows, and finish with close. The write, delete and query
 * methods all use the database field set by open. addAD and modifyAD write a row and query it back
 * as a Cursor already on its first row; getAllSM and getRicercaSM return cursors capped at
 * QUERYLIMIT rows, and parseSM turns the current cursor row into an archiviodocumenti object.
 */
package org.valdavex.ioeilmiobambinotrial.app;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.valdavex.ioeilmiobambinotrial.app.util.MyUtil;

/**
 * SqlLite archive operations
 */
public class archiviooperations {

    // Database fields
    private SQLiteDatabase database;
    private ArchivioDBWrapper dbHelper;
    /**
     * Column order matters because parseSM reads by position: index 0 is _id, then cartella,
     * nomeimgfile, data and note.
     */
    private String[] AD_TABLE_COLUMNS = {
            "_id", "cartella",
            "nomeimgfile", "data",
            "note"};
    /**
     * Kept as a String because SQLiteDatabase.query takes its LIMIT clause as text; getAllSM()
     * parses it back to an int for its loop counter.
     */
    public static final String QUERYLIMIT = "200";
    /**
     * Chooses the query in the private getAllSM: 1 lists one folder's dated rows newest first, and
     * any other value lists one row per folder.
     */
    private int sortby = 0;
    private ArrayList<String> filter = null;

    public archiviooperations(Context context) {
        dbHelper = new ArchivioDBWrapper(context);
    }

    /**
     * Must run before any insert, update, delete or query, since those use database, which stays
     * null until this call.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    public void close() {dbHelper.close();}

    public void setSortby(int sby) {sortby = sby;}

    public void setFilter()
    {
        this.filter=null;
    }

    /**
     * A list of exactly nine elements is kept; null or a list of any other size leaves filter
     * null.
     */
    public void setFilter(ArrayList<String> filt)
    {
        if (filt==null)
            this.filter=null;
        else
        {
            if (filt.size() != 9)
                this.filter = null;
            else
                this.filter = filt;
        }
    }

    /**
     * Updates the row with this _id, storing the date text as converted by
     * MyUtil.fromDatetoTime(data, 2), then queries the row back. The cursor is moved to its first
     * row and is empty if no row has that id; the caller must close it.
     */
    public Cursor modifyAD(long id, String cartella, String nomeimgfile, String data, String note){
        ContentValues values = new ContentValues();
        values.put("cartella", cartella);
        values.put("nomeimgfile", nomeimgfile);
        values.put("data", MyUtil.fromDatetoTime(data, 2));
        values.put("note", note);

        database.update("archiviodocumenti",
                values, "_id" + " = ?",
                new String[]{String.valueOf(id)});

        Cursor cursor = database.query("archiviodocumenti",
                AD_TABLE_COLUMNS, "_id"
                        + " = " + id, null,
                null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    /**
     * Returns null and inserts nothing when cartella is empty. If nomeimgfile, data and note are
     * all empty, only the folder column is written. Otherwise all three are written, with the date
     * converted as in modifyAD.
     */
    public Cursor addAD(String cartella, String nomeimgfile, String data, String note) {
        ContentValues values = new ContentValues();
        if (cartella.length()==0) {// senza cartella non inserisco nulla
            return null;
        }
        else
            values.put("cartella", cartella);
        Log.d("addAD", cartella);
        if (nomeimgfile.length() > 0 || data.length()>0 || note.length()>0) {
            values.put("nomeimgfile", nomeimgfile);
            values.put("data", MyUtil.fromDatetoTime(data, 2));
            values.put("note", note);
            Log.d("addAD",nomeimgfile + "\n" +MyUtil.fromDatetoTime(data, 2) + "\n" + note);
        }
        // insert returns -1 on failure, so the query that follows on _id = -1 yields an empty
        // cursor.
        long rowId = database.insert("archiviodocumenti", null, values);
        Cursor cursor = database.query("archiviodocumenti",
                AD_TABLE_COLUMNS, "_id"
                        + " = " + rowId, null,
                null, null, null);
        cursor.moveToFirst();
        return cursor;
    }

    public void deleteAD(archiviodocumenti archiviodocumenti) {
        database.delete("archiviodocumenti", "_id"
                + " = " + archiviodocumenti.getId(), null);
    }

    public void deleteAD(long id) {
        database.delete("archiviodocumenti", "_id"
                + " = " + id, null);
    }

    /**
     * Removes every row in the folder; the name is bound as a parameter instead of being spliced
     * into the SQL.
     */
    public void deleteCartella(String Cartella) {
        database.delete("archiviodocumenti", "cartella"
                + " = ?", new String[]{Cartella});
    }

    public Cursor getAllSM(Context context) {
        return getAllSM(sortby, "", context);
    }

        /**
         * Passes the folder on, but only sortby 1 uses it; with any other sortby the list of
         * folders comes back.
         */
        public Cursor getAllSM (String cartella, Context context){
            return getAllSM(sortby, cartella, context);
        }

        /**
         * For typeofquery 1 the WHERE clause binds cartella and skips rows whose data is 0,
         * ordering by data descending. Otherwise a DISTINCT query grouped and ordered by cartella
         * gives one row per folder, e.g. rows in folders A, A, B give two rows. Both forms stop at
         * QUERYLIMIT rows.
         */
        private Cursor getAllSM ( int typeofquery, String cartella, Context context){
            String ORDERBY;
            String where = "";
            String[] sarr;
            Cursor crs;
            ArrayList<String> queryarr = new ArrayList<String>();

            switch (typeofquery) {
                case 1:
                    ORDERBY = "data" + " DESC";
                    where = "cartella=?" +
                            " AND " + "data" + "<>0";
                    queryarr.add(cartella);
                    break;
                default:
                    ORDERBY = "cartella";
            }
            sarr = new String[queryarr.size()];
            sarr = queryarr.toArray(sarr);
            try {
                if (queryarr.isEmpty()) {
                    if (typeofquery==1)
                        crs = database.query("archiviodocumenti",
                                        AD_TABLE_COLUMNS, null, null,
                                        null, null, ORDERBY, QUERYLIMIT);
                    else
                        crs = database.query(true, "archiviodocumenti",
                                        AD_TABLE_COLUMNS, null,
                                        null, "cartella", null, ORDERBY, QUERYLIMIT);
                } else if (typeofquery==1)
                    crs = database.query("archiviodocumenti",
                            AD_TABLE_COLUMNS, where, sarr,
                            null, null, ORDERBY, QUERYLIMIT);
                else
                    crs = database.query(true, "archiviodocumenti",
                        AD_TABLE_COLUMNS, where, sarr,
                        "cartella", null, ORDERBY, QUERYLIMIT);
            } catch (Exception e) {
                // If the query throws, the user sees a toast and receives a fallback cursor over
                // all columns, ordered by data then note and still limited to 200 rows.
                MyUtil.showToast("filter error " + e.getMessage(), context);
                crs = database.query("archiviodocumenti",
                        null, null,
                        null, null, null, "data" + "," +
                                "note", QUERYLIMIT);
            }
        return crs;
    }

    /**
     * Finds dated rows in one folder whose note contains the given text, newest first. Percent
     * signs are removed from the text before it is wrapped, so "50%" becomes the pattern "%50%".
     * On an exception it falls back like getAllSM.
     */
    public Cursor getRicercaSM(String cartella, String note, Context context){
        String ORDERBY;
        String where = "";
        String[] queryarr;
        Cursor cursor;
        ArrayList<String> queryarray = new ArrayList<String>();

        ORDERBY = "data" + " DESC";
        where = "cartella" + "=?" +
                " AND " + "data" + "<>0" +
                " AND " + "note" + " LIKE ?";
        queryarray.add(cartella);
        queryarray.add("%"+note.replace("%","")+"%");
        queryarr = new String[queryarray.size()];
        queryarr = queryarray.toArray(queryarr);

        try {
            if (queryarray.isEmpty()) {
                cursor = database.query("archiviodocumenti",
                        AD_TABLE_COLUMNS, null, null,
                        null, null, ORDERBY, QUERYLIMIT);
            }
            else
                cursor = database.query("archiviodocumenti",
                    AD_TABLE_COLUMNS, where, queryarr,
                        null, null, ORDERBY, QUERYLIMIT);
        }
        catch (Exception exc) {
            MyUtil.showToast("filter error " + exc.getMessage(), context);
            Log.d("error sqllite", exc.getMessage());
            cursor = database.query("archiviodocumenti",
                    null, null,
                    null, null, null, "data"+","+
                            "note", QUERYLIMIT);
        }
        return cursor;
    }

    /**
     * Reads at most QUERYLIMIT rows, in table order, into archiviodocumenti objects and closes its
     * cursor itself, unlike the methods that return a Cursor.
     */
    public List getAllSM(){
        List ad = new ArrayList<>();
        Cursor cursor;
        int iquerylimit = Integer.valueOf(QUERYLIMIT);
        cursor = database.query("archiviodocumenti",
                AD_TABLE_COLUMNS, null, null,
                null, null, null, QUERYLIMIT);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (iquerylimit--<=0)
                break;
            archiviodocumenti smi = parseSM(cursor);
            ad.add(smi);
            cursor.moveToNext();
        }
        cursor.close();
        return ad;
    }

    /**
     * Reads the current row by column position, so the cursor must come from a query on
     * AD_TABLE_COLUMNS and sit on a row; the _id is read with getInt and stored in the long id.
     */
    public archiviodocumenti parseSM(Cursor cursor){
        archiviodocumenti sm = new archiviodocumenti();
        sm.setId(cursor.getInt(0));
        sm.setCartella(cursor.getString(1));
        sm.setNomeImgfile(cursor.getString(2));
        sm.setData(cursor.getInt(3));
        sm.setNote(cursor.getString(4));
        return sm;
    }

}
