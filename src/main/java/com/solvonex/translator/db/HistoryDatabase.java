/*
 * Keeps the translator's local data in one SQLite file, reached through a single process-wide
 * helper. Language pairs, recent languages and text history are keyed by page, while favourites
 * and voice history are not. Reads open a cursor, copy each row into a new model object and close
 * the cursor; writes build ContentValues for the writable database. Lists come newest first by
 * autoincrement _id, except voice history, which comes oldest first.
 */
package com.solvonex.translator.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solvonex.translator.model.NotebookMarkItem;
import com.solvonex.translator.model.SimpleLanguageBean;
import com.solvonex.translator.model.VoiceHistoryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's store, per page (0 text, 1 voice, 2 photo, 3 copy window): the language pair, the
 * recently chosen languages and the text history; plus the favourites and the voice history.
 */
public class HistoryDatabase extends SQLiteOpenHelper {
    /**
     * Maps updateLanguage's column argument to a column name: 0 is origin, 1 is target, and any
     * other value throws.
     */
    private static final String[] LANGUAGE_COLUMNS = {"origin", "target"};
    /**
     * Shared by every caller, so all of them use one helper and its connection.
     */
    private static HistoryDatabase instance;

    private HistoryDatabase(Context appContext) {
        // At version 1, onUpgrade does nothing, so raising the version leaves the existing tables
        // unchanged.
        super(appContext, "history.db", null, 1);
    }

    /**
     * The one instance, on the application context.
     */
    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so an activity passed in is
            // not held for the life of the process.
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // page is the primary key, so each page has at most one pair; insertLanguage's replace
        // relies on this.
        db.execSQL("CREATE TABLE language_pair (page INTEGER PRIMARY KEY, origin TEXT, target TEXT)");
        // No uniqueness on page and shorthand; addLanguageHistory keeps each language once per
        // page by deleting before it inserts.
        db.execSQL("CREATE TABLE language_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, page INTEGER,"
                + " shorthand TEXT, full_name TEXT)");
        db.execSQL("CREATE TABLE text_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, page INTEGER,"
                + " input TEXT, output TEXT)");
        // Favourites have no page column and are matched by their languages and output.
        db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, language_from TEXT,"
                + " language_to TEXT, input TEXT, output TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE voice_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, from_language TEXT,"
                + " to_language TEXT, source TEXT, result TEXT, display_location INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * "origin" and "target" codes of the page; empty when the page has no pair yet.
     */
    public ContentValues getLanguagePair(int page) {
        ContentValues values = new ContentValues();
        Cursor cursor = getReadableDatabase().query("language_pair", LANGUAGE_COLUMNS, "page = ?",
                new String[]{String.valueOf(page)}, null, null, null);
        // Only the first row is read; when there is none, the values stay empty and getAsString on
        // them returns null.
        if (cursor.moveToFirst()) {
            values.put("origin", cursor.getString(0));
            values.put("target", cursor.getString(1));
        }
        cursor.close();
        return values;
    }

    /**
     * Sets the whole pair of the page, replacing any stored one.
     */
    public void insertLanguage(int page, String origin, String target) {
        ContentValues values = new ContentValues();
        values.put("page", page);
        values.put("origin", origin);
        values.put("target", target);
        // CONFLICT_REPLACE removes the row with the same page before inserting this one, so both
        // columns are overwritten.
        getWritableDatabase().insertWithOnConflict("language_pair", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Sets one side of the page's pair: column 0 the origin, 1 the target.
     */
    public void updateLanguage(int page, int column, String code) {
        ContentValues values = new ContentValues();
        values.put(LANGUAGE_COLUMNS[column], code);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of changed rows; 0 means the page has no pair yet, so a row is
        // inserted with only this column set. For example, updateLanguage(1, 1, "fr") on an empty
        // table stores page 1 with target "fr" and origin null.
        if (db.update("language_pair", values, "page = ?", new String[]{String.valueOf(page)}) == 0) {
            values.put("page", page);
            db.insert("language_pair", null, values);
        }
    }

    /**
     * Puts the language at the top of the page's recent list, dropping its earlier entry.
     */
    public void addLanguageHistory(int page, SimpleLanguageBean language) {
        SQLiteDatabase db = getWritableDatabase();
        // Deleting the old entry first gives the re-inserted row a new, higher _id, which moves it
        // to the front of getLanguageHistory's _id DESC order.
        db.delete("language_history", "page = ? AND shorthand = ?",
                new String[]{String.valueOf(page), language.getShorthand()});
        ContentValues values = new ContentValues();
        values.put("page", page);
        values.put("shorthand", language.getShorthand());
        values.put("full_name", language.getFullName());
        db.insert("language_history", null, values);
    }

    /**
     * The page's recently chosen languages, most recent first, each once.
     */
    public List<SimpleLanguageBean> getLanguageHistory(int page) {
        List<SimpleLanguageBean> languages = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("language_history", new String[]{"shorthand", "full_name"},
                "page = ?", new String[]{String.valueOf(page)}, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            SimpleLanguageBean language = new SimpleLanguageBean();
            language.setShorthand(cursor.getString(0));
            language.setFullName(cursor.getString(1));
            languages.add(language);
        }
        cursor.close();
        return languages;
    }

    /**
     * No duplicate check is done here; containsItem tells whether the same page, input and output
     * are already stored.
     */
    public void insertItem(int page, NotebookMarkItem item) {
        ContentValues values = new ContentValues();
        values.put("page", page);
        values.put("input", item.getInput());
        values.put("output", item.getOutput());
        getWritableDatabase().insert("text_history", null, values);
    }

    /**
     * All three strings must match exactly, with SQLite's default case-sensitive comparison.
     */
    public boolean containsItem(int page, String input, String output) {
        Cursor cursor = getReadableDatabase().query("text_history", new String[]{"_id"},
                "page = ? AND input = ? AND output = ?", new String[]{String.valueOf(page), input, output},
                null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * The text history, newest first.
     */
    public List<NotebookMarkItem> getHistory() {
        List<NotebookMarkItem> items = new ArrayList<>();
        // Reads the rows of every page, and the page column is not selected.
        Cursor cursor = getReadableDatabase().query("text_history", new String[]{"_id", "input", "output"},
                null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            NotebookMarkItem item = new NotebookMarkItem();
            item.setId(cursor.getLong(0));
            item.setInput(cursor.getString(1));
            item.setOutput(cursor.getString(2));
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void deleteItem(int page, long id) {
        // Both page and id must match, so an id from another page deletes nothing.
        getWritableDatabase().delete("text_history", "page = ? AND _id = ?",
                new String[]{String.valueOf(page), String.valueOf(id)});
    }

    public void clearHistory(int page) {
        getWritableDatabase().delete("text_history", "page = ?", new String[]{String.valueOf(page)});
    }

    public void addFavorite(NotebookMarkItem item) {
        ContentValues values = new ContentValues();
        values.put("language_from", item.getLanguageFrom());
        values.put("language_to", item.getLanguageTo());
        values.put("input", item.getInput());
        values.put("output", item.getOutput());
        values.put("time", item.getTime());
        getWritableDatabase().insert("favorite", null, values);
    }

    /**
     * Removes the favourites with the item's languages and result, the same key getFavoriteState
     * reads.
     */
    public void removeFavorite(NotebookMarkItem item) {
        // Every matching row is deleted, including duplicates that addFavorite may have stored;
        // input and time play no part.
        getWritableDatabase().delete("favorite", "language_from = ? AND language_to = ? AND output = ?",
                new String[]{item.getLanguageFrom(), item.getLanguageTo(), item.getOutput()});
    }

    /**
     * 1 when a favourite from one language to the other with this result is stored, else 0.
     */
    public int getFavoriteState(String from, String to, String output) {
        Cursor cursor = getReadableDatabase().query("favorite", new String[]{"_id"},
                "language_from = ? AND language_to = ? AND output = ?", new String[]{from, to, output},
                null, null, null);
        // Any number of matching rows gives 1.
        int state = cursor.moveToFirst() ? 1 : 0;
        cursor.close();
        return state;
    }

    /**
     * The favourites, newest first, each marked as favourite.
     */
    public List<NotebookMarkItem> getNotebookMarkItems() {
        List<NotebookMarkItem> items = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("favorite",
                new String[]{"_id", "language_from", "language_to", "input", "output", "time"},
                null, null, null, null, "_id DESC");
        while (cursor.moveToNext()) {
            NotebookMarkItem item = new NotebookMarkItem();
            item.setId(cursor.getLong(0));
            item.setLanguageFrom(cursor.getString(1));
            item.setLanguageTo(cursor.getString(2));
            item.setInput(cursor.getString(3));
            item.setOutput(cursor.getString(4));
            item.setTime(cursor.getLong(5));
            // Each row read here comes from the favourites table, so every item is marked.
            item.setFavorite(true);
            items.add(item);
        }
        cursor.close();
        return items;
    }

    public void deleteNotebookMarkItem(NotebookMarkItem item) {
        // Matches by _id alone, unlike removeFavorite, so the item must carry the id that
        // getNotebookMarkItems read.
        getWritableDatabase().delete("favorite", "_id = ?", new String[]{String.valueOf(item.getId())});
    }

    public void insertVoiceHistory(VoiceHistoryBean bean) {
        ContentValues values = new ContentValues();
        values.put("from_language", bean.getFromLanguage());
        values.put("to_language", bean.getToLanguage());
        values.put("source", bean.getSource());
        values.put("result", bean.getResult());
        values.put("display_location", bean.getDisplayLocation());
        getWritableDatabase().insert("voice_history", null, values);
    }

    /**
     * The voice history, oldest first, as the voice page lists it.
     */
    public List<VoiceHistoryBean> queryVoiceHistory() {
        List<VoiceHistoryBean> beans = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query("voice_history",
                new String[]{"from_language", "to_language", "source", "result", "display_location"},
                null, null, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            VoiceHistoryBean bean = new VoiceHistoryBean();
            bean.setFromLanguage(cursor.getString(0));
            bean.setToLanguage(cursor.getString(1));
            bean.setSource(cursor.getString(2));
            bean.setResult(cursor.getString(3));
            bean.setDisplayLocation(cursor.getInt(4));
            beans.add(bean);
        }
        cursor.close();
        return beans;
    }
}
