/*
 * Keeps torrent metadata in one SQLite table through SQLiteOpenHelper, with filename as the unique
 * lookup key for adding, updating, removing and reading rows. Every public data method except
 * clearTorrents closes its connection before returning. Any version change drops the table and
 * recreates it empty, so stored rows do not survive an upgrade.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evvonia.torrentium.Utils.TorrentInfo;

import java.util.ArrayList;

public class TorrentDatabase extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which deletes every stored
     * torrent.
     */
    private static final int DATABASE_VERSION = 15;
    private static final String TABLE_TORRENTS = "torrent";
    private static final String KEY_ID = "id";
    private static final String KEY_FILENAME = "filename";
    private static final String KEY_TITLE = "title";
    private static final String KEY_POSTER_URL = "poster_url";
    private static final String KEY_NOTE = "note";
    private static final String KEY_UPDATED = "updated";
    private static final String KEY_LAST_READ = "read";
    private static final String KEY_GENRE = "genre";
    /**
     * This column holds torrentInfo.params, not separate audio or subtitle fields.
     */
    private static final String KEY_AUDIO_SUB = "audioSub";

    public TorrentDatabase(Context context) {
        super(context, "torrentDB", null, DATABASE_VERSION);
        this.context = context;
    }

    public void addTorrent(TorrentInfo torrentInfo) {
        // Inserting a filename that is already stored does nothing, so the UNIQUE constraint is
        // never hit. hasTorrent opens and closes its own connection before the writable one is
        // taken here.
        if (hasTorrent(torrentInfo.filename)) return;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FILENAME, torrentInfo.filename);
        values.put(KEY_TITLE, torrentInfo.title);
        values.put(KEY_POSTER_URL, torrentInfo.urlPoster);
        values.put(KEY_NOTE, torrentInfo.note);
        // New rows start with updated set to 0; updateTorrent sets it to 1, so the flag tells
        // inserted rows from ones rewritten later.
        values.put(KEY_UPDATED, 0);
        values.put(KEY_LAST_READ, torrentInfo.read);
        values.put(KEY_GENRE, torrentInfo.genre);
        // A null or empty params is stored as the four-letter text "null", and the caller's object
        // is changed to match. A reader sees that string, never SQL NULL or an empty value, for
        // rows written here.
        if (torrentInfo.params == null || torrentInfo.params.isEmpty())
            torrentInfo.params = "null";
        values.put(KEY_AUDIO_SUB, torrentInfo.params);

        // Inserting Row
        db.insert(TABLE_TORRENTS, null, values);
        db.close(); // Closing database connection
    }

    /**
     * Set by the constructor and not read anywhere in this class.
     */
    public Context context;

    public void clearTorrents() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row but keeps the table, and leaves this connection open.
        db.execSQL("DELETE FROM " + TABLE_TORRENTS);
    }

    public void removeTorrent(String filename) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_TORRENTS, KEY_FILENAME + " = ?",
                new String[]{String.valueOf(filename)});
        db.close();
    }

    public ArrayList<String> getAllFilenames() {
        ArrayList<String> filenames = new ArrayList<>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_TORRENTS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                // Index 1 is filename because SELECT * returns columns in the order onCreate
                // defines them: id, filename, title and so on.
                filenames.add(cursor.getString(1));
            } while (cursor.moveToNext());
        }
        // return filename list
        cursor.close();
        db.close();
        return filenames;
    }

    public TorrentInfo getTorrentInfo(String filename) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TORRENTS, new String[]{
                KEY_ID,
                KEY_FILENAME,
                KEY_TITLE,
                KEY_POSTER_URL,
                KEY_NOTE,
                KEY_UPDATED,
                KEY_LAST_READ,
                KEY_GENRE,
                KEY_AUDIO_SUB
        }, KEY_FILENAME + "=?",
                new String[]{String.valueOf(filename)}, null, null, null, null);
        // The caller must have a stored row for this filename; values are read right after
        // moveToFirst with no check that a row was found.
        if (cursor != null)
            cursor.moveToFirst();

        // Column indexes follow the projection array above, so 4 is note (read as a float) and 8
        // is the params text.
        TorrentInfo torrentInfo = new TorrentInfo();
        torrentInfo.id = cursor.getInt(0);
        torrentInfo.filename = cursor.getString(1);
        torrentInfo.title = cursor.getString(2);
        torrentInfo.urlPoster = cursor.getString(3);
        torrentInfo.note = cursor.getFloat(4);
        torrentInfo.updated = cursor.getInt(5);
        torrentInfo.read = cursor.getInt(6);
        torrentInfo.genre = cursor.getString(7);
        torrentInfo.params = cursor.getString(8);

        cursor.close();
        db.close();

        return torrentInfo;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on filename lets filename-based lookups, updates and deletes each
        // match at most one row.
        String CREATE_TORRENT_TABLE = "CREATE TABLE " + TABLE_TORRENTS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_FILENAME + " TEXT, "
                + KEY_TITLE + " TEXT, " + KEY_POSTER_URL + " TEXT, "
                + KEY_NOTE + " FLOAT, " + KEY_UPDATED + " INTEGER, "
                + KEY_LAST_READ + " INTEGER, " + KEY_GENRE + " TEXT, " + KEY_AUDIO_SUB + " TEXT, "
                + "CONSTRAINT constraint_name UNIQUE (" + KEY_FILENAME + "))";
        db.execSQL(CREATE_TORRENT_TABLE);
    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TORRENTS);

        // Create tables again
        onCreate(db);
    }

    public boolean hasTorrent(String filename) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_TORRENTS, new String[]{
                        KEY_ID,
                        KEY_FILENAME
                }, KEY_FILENAME + "=?",
                new String[]{String.valueOf(filename)}, null, null, null, null);
        // Thanks to the unique filename, the count here is either 0 or 1.
        int count = cursor.getCount();
        cursor.close();
        db.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    public void updateTorrent(TorrentInfo torrentInfo) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_FILENAME, torrentInfo.filename);
        values.put(KEY_TITLE, torrentInfo.title);
        values.put(KEY_POSTER_URL, torrentInfo.urlPoster);
        values.put(KEY_NOTE, torrentInfo.note);
        values.put(KEY_UPDATED, 1);
        values.put(KEY_LAST_READ, torrentInfo.read);
        values.put(KEY_GENRE, torrentInfo.genre);
        if (torrentInfo.params == null || torrentInfo.params.isEmpty())
            torrentInfo.params = "null";
        values.put(KEY_AUDIO_SUB, torrentInfo.params);
        // Rows are matched by the object's own filename, so this call cannot rename a torrent; an
        // unknown filename changes no row.
        db.update(TABLE_TORRENTS, values, KEY_FILENAME + " = ?",
                new String[]{String.valueOf(torrentInfo.filename)});
        db.close();
    }
}
