/*
 * Keeps notes in a local SQLite database through one shared instance, with an entry table for note
 * fields and a synclink table that pairs an entry uuid with a remote file id. Reads build a
 * selection and order from a filter and map each cursor row to an Entry, decrypting vault rows.
 * They then filter by search text and sort alphabetically in Java when asked. Local writes set bit
 * 2048, encrypt title and text for vault entries and run inside a transaction, while sync paths
 * store ciphertext as received and leave or clear that bit. Deleting an entry nulls the uuid of
 * its sync links, and those rows later supply the file ids to remove remotely.
 */
package panama.android.notes.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import panama.android.notes.R;
import panama.android.notes.support.CryptoUtils;
import panama.android.notes.support.StringUtils;

public class DBUtil {

    /**
     * Version passed to the open helper; raising it runs onUpgrade, where each step runs when the
     * stored version is below that step's number.
     */
    public static final int DB_VERSION = 6;

    private static final String DB_NAME = "notes_db";
    private static final String TAG = DBUtil.class.getSimpleName();

    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * its open writable database.
     */
    private static DBUtil sInstance;

    /**
     * Builds the instance from the application context so the static field holds no activity;
     * later calls ignore the context they pass.
     */
    public static DBUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DBUtil(context.getApplicationContext());
        }

        return sInstance;
    }

    // ---- instance ----

    private Context mContext;
    private MyOpenHelper mDBHelper;
    /**
     * Opened once in the constructor and used by every instance method; it is not closed anywhere
     * here.
     */
    private SQLiteDatabase mDB;

    private DBUtil(Context context) {
        mContext = context;
        mDBHelper = new MyOpenHelper();
        // Opening the writable database here runs onCreate or onUpgrade before any query can be
        // made.
        mDB = mDBHelper.getWritableDatabase();
    }

    /**
     * Returns a list of entries.
     *
     * @param filter An {@link EntriesFilter} object.
     */
    public List<Entry> getEntries(EntriesFilter filter) {
        List<Entry> entries;
        // Category, reminder and state filters run in SQL; the search text is applied afterwards
        // while rows are read, because vault titles and text are only readable after decryption.
        SelectionData selectionData = selectionData(filter);

        Cursor c = mDB.query(
                "entry", ALL_COLUMNS, selectionData.selection, selectionData.selectionArgs,
                null, null, selectionData.order
        );

        try {
            // An empty or null query takes the plain reader, so every row the SQL selected is
            // returned.
            if (TextUtils.isEmpty(filter.getSearchQuery())) {
                entries = entriesFromCursor(c);
            } else {
                entries = entriesFromCursor(c, filter.getSearchQuery());
            }
        } finally {
            c.close();
        }

        // A comparator comes back only for the alphabetical order outside the trash; it then
        // replaces the SQL order (_order desc) with the collator order.
        SortComparator sortComparator = sortComparator(filter);
        if (entries != null && sortComparator != null) {
            // perform sorting in java if sql wasn't sufficient
            sortComparator.init();
            Collections.sort(entries, sortComparator);
        }

        return entries;
    }

    /**
     * Adds an entry.
     *
     * @param initialData May be null. Specify in order to create the entry with
     *                    initial data.
     */
    public Entry addEntry(Entry initialData) {
        // A given object is reused and changed in place, so the caller's instance receives the new
        // times, order and id.
        Entry entry;

        if (initialData != null) {
            entry = initialData;
        } else {
            entry = new Entry();
        }

        entry.createdMillis = System.currentTimeMillis();
        entry.lastModifiedMillis = entry.createdMillis;
        // Places the new entry above all others: one more than the highest stored _order. Example:
        // stored orders 3, 7 and 5 give 8.
        entry.order = getNextOrder();

        return insertEntry(entry);
    }

    /**
     * Inserts an entry.
     */
    public Entry insertEntry(Entry e) {
        // A null entry is returned as is, and nothing is written.
        if (e != null) {
            mDB.beginTransaction();
            try {
                // 2048: modified locally
                e.setFlag(2048L);

                // contentValues assigns a uuid when it is missing, so the entry object itself
                // gains one here.
                ContentValues cv = contentValues(e);
                // The stored timestamp is the write time, not the entry's own timestamp field.
                cv.put("timestamp", System.currentTimeMillis());

                if (e.isInVault()) {
                    try {
                        cv.put("title", CryptoUtils.encrypt(cv.getAsString("title")));
                        cv.put("text", CryptoUtils.encrypt(cv.getAsString("text")));
                    } catch (Exception exc) {
                        // nothing is stored without its title and text
                        throw new IllegalStateException("Encrypting the vault entry failed", exc);
                    }
                }

                // insertOrThrow raises on failure, so the transaction ends without
                // setTransactionSuccessful and nothing is stored. On success the new row id
                // becomes the entry's string id.
                long id = mDB.insertOrThrow("entry", null, cv);
                mDB.setTransactionSuccessful();

                e.id = String.valueOf(id);

            } finally {
                mDB.endTransaction();
            }
        }

        return e;
    }

    /**
     * Deletes all entries and inserts the given entries instead.
     */
    public void restoreEntries(List<Entry> entries) {
        // An empty list returns early, so the existing entries are not deleted.
        if (entries == null || entries.size() == 0) {
            return;
        }

        mDB.beginTransaction();
        try {
            // delete all entries instead of individually deleting them to
            // ensure user can't restore twice and create duplicates
            mDB.delete("entry", null, null);

            // clear any previously stored link that was created due
            // to sync -- otherwise restoring would link the restored entries
            // against previously existing synclinks which would replace the
            // restored entries as soon as the next sync is performed.
            mDB.execSQL(
                    "UPDATE " + SyncLink.TABLE +
                    " SET " + SyncLink.UUID + " = NULL " +
                    " WHERE " + SyncLink.TYPE + " = ?",
                    new Object[]{ SyncLink.TYPE_ENTRY }
            );

            // Each restored entry gets a fresh uuid, so it matches no old sync link and is saved
            // as a new local change.
            for (Entry e : entries) {
                e.setFlag(2048L);
                e.uuid = UUID.randomUUID().toString();
                e.timestamp = System.currentTimeMillis();

                ContentValues cv = contentValues(e);

                // Restored vault entries already carry their ciphertext, which is stored unchanged
                // instead of the plain fields.
                if (e.isInVault()) {
                    cv.put("title", e.encryptedTitle);
                    cv.put("text", e.encryptedContent);
                }

                mDB.insertOrThrow("entry", null, cv);
            }

            // The delete is committed only when every insert has succeeded; any exception rolls
            // back to the previous entries.
            mDB.setTransactionSuccessful();


        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Updates an entry.
     */
    public Entry updateEntry(Entry entry) {
        // Writes every column of the row whose _id equals entry.id. If no row has that id, nothing
        // changes and the entry is still returned.
        mDB.beginTransaction();
        try {
            entry.setFlag(2048L);

            ContentValues cv = contentValues(entry);
            cv.put("timestamp", System.currentTimeMillis());

            if (entry.isInVault()) {
                try {
                    cv.put("title", CryptoUtils.encrypt(cv.getAsString("title")));
                    cv.put("text", CryptoUtils.encrypt(cv.getAsString("text")));
                } catch (Exception exc) {
                    // nothing is stored without its title and text
                    throw new IllegalStateException("Encrypting the vault entry failed", exc);
                }
            }

            mDB.update("entry", cv, "_id=" + entry.id, null);
            mDB.setTransactionSuccessful();
        } finally {
            mDB.endTransaction();
        }

        return entry;
    }

    /**
     * Deletes an entry.
     */
    public void deleteEntry(Entry entry) {
        // Removes the row and nulls the uuid of its sync links in one transaction, so each link
        // stays behind with its file id and is later listed by getFileIdsToDeleteRemotely.
        if (entry != null) {
            mDB.beginTransaction();
            try {
                mDB.delete("entry", "_id=" + entry.id, null);

                flagSyncLinkDeleted(entry.uuid);

                mDB.setTransactionSuccessful();
            } finally {
                mDB.endTransaction();
            }
        }
    }

    /**
     * Deletes all entries in the vault.
     */
    public void deleteEntriesInVault() {
        // Each vault entry is deleted in its own transaction, so a failure part way through leaves
        // the earlier deletions in place.
        for (Entry e : getEntriesInVault()) {
            deleteEntry(e);
        }
    }

    public synchronized long getNextOrder() {
        String query = "select max(_order) from entry";
        return 1 + DatabaseUtils.longForQuery(mDB, query, null);
    }

    /**
     * Writes only _order for each entry, found by id, in one transaction; flags and timestamp are
     * left unchanged. The single ContentValues is reused, and each put replaces the previous
     * _order value.
     */
    public void updateOrders(List<Entry> entries) {
        mDB.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            for (Entry e : entries) {
                contentValues.put("_order", e.order);
                mDB.update("entry", contentValues, "_id=" + e.id, null);
            }
            mDB.setTransactionSuccessful();

        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Rows in any state, including vault and archive, are returned as long as the reminder bits
     * match.
     */
    public List<Entry> getEntriesWithReminder() {
        // flag 1: reminder in use, flag 2: reminder disabled
        String selection = "remind_millis> 0 AND ((flags & 1) > 0) AND ((flags & 2) = 0)";
        String[] selectionArgs = null;
        Cursor c = mDB.query(
                "entry", ALL_COLUMNS, selection, selectionArgs, null, null, "_order desc"
        );
        try {
            return entriesFromCursor(c);

        } finally {
            c.close();
        }
    }

    public List<Entry> getEntriesInVault() {
        // Selects every row with bit 8 set, whatever its other bits, so trashed and archived vault
        // rows are included.
        String selection = "((flags & 8) > 0)";
        String[] selectionArgs = null;
        Cursor c = mDB.query(
                "entry", ALL_COLUMNS, selection, selectionArgs, null, null, "_order desc"
        );
        try {
            return entriesFromCursor(c);

        } finally {
            c.close();
        }
    }

    public List<Entry> getEntriesModifiedLocally() {
        // Rows written locally since bit 2048 was last cleared by clearModifiedFlag or by a sync
        // replace.
        String selection = "((flags & 2048) > 0)";
        String[] selectionArgs = null;

        Cursor c = mDB.query(
                "entry", ALL_COLUMNS, selection, selectionArgs, null, null, "_order desc"
        );
        try {
            return entriesFromCursor(c);

        } finally {
            c.close();
        }
    }

    public List<Entry> getEntriesPinnedToStatusBar() {
        // Rows with bit 1024 set, the local pinned-to-status-bar state that syncReplaceEntry
        // preserves.
        String selection = "((flags & 1024) > 0)";
        String[] selectionArgs = null;

        Cursor c = mDB.query(
                "entry", ALL_COLUMNS, selection, selectionArgs, null, null, "_order desc"
        );
        try {
            return entriesFromCursor(c);

        } finally {
            c.close();
        }
    }

    /**
     * Returns null when no row has this _id.
     */
    public Entry getEntryById(long id) {
        String selection = "_id = " + id;
        String[] selectionArgs = null;
        Cursor c = mDB.query(
                "entry", ALL_COLUMNS, selection, selectionArgs, null, null, null
        );
        try {
            return firstEntryFromCursor(c);

        } finally {
            c.close();
        }
    }

    /**
     * A null uuid returns null without a query; if several rows share a uuid, only the first the
     * cursor returns is used.
     */
    public Entry getEntryByUUID(String uuid) {
        Entry entry = null;
        if (uuid != null) {
            String selection = "uuid = ?";
            String[] selectionArgs = new String[] { uuid };

            Cursor c = mDB.query(
                    "entry", ALL_COLUMNS, selection, selectionArgs, null, null, null
            );
            try {
                entry = firstEntryFromCursor(c);

            } finally {
                c.close();
            }
        }
        return entry;
    }

    /**
     * Updates the category of all entries that have the given old category
     * number and sets the new category number.
     */
    public boolean updateEntriesCategory(int fromCategoryNum, int toCategoryNum) {
        mDB.beginTransaction();
        try {
            // One statement moves every matching row, marks it with bit 2048 and stamps the
            // current time. Example: from 3 to 1 turns all color_num 3 rows into color_num 1. If
            // it throws, the transaction rolls back and false is returned.
            mDB.execSQL("UPDATE entry SET color_num = ?, flags = flags | 2048, timestamp = " + System.currentTimeMillis() + " WHERE color_num = ?",
                    new Object[]{ toCategoryNum, fromCategoryNum }
            );
            mDB.setTransactionSuccessful();
        } catch (Exception e) {
            return false;

        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    /**
     * Returns a backup of all entries as a json array.
     */
    public static JSONArray backup(Context context) throws JSONException {
        // Uses a default EntriesFilter and serialises each entry with toJSON in the order
        // getEntries returns.
        DBUtil db = DBUtil.getInstance(context);
        List<Entry> entries = db.getEntries(new EntriesFilter());

        JSONArray arr = new JSONArray();
        for(Entry e : entries) {
            arr.put(e.toJSON());
        }

        return arr;
    }

    /**
     * Reads every row in cursor order; an empty cursor yields an empty list.
     */
    private List<Entry> entriesFromCursor(Cursor c) {
        List<Entry> result = new ArrayList<>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Entry p = initEntry(new Entry(), c);
                result.add(p);
                c.moveToNext();
            }
        }
        return result;
    }

    /**
     * Keeps a row only if the query occurs, ignoring case, in its readable title or its plain
     * text.
     */
    private List<Entry> entriesFromCursor(Cursor c, String query) {
        List<Entry> result = new ArrayList<>();
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                Entry p = initEntry(new Entry(), c);

                if (StringUtils.containsIgnoreCase(p.title, query) ||
                    StringUtils.containsIgnoreCase(p.getPlainText(), query)) {

                    result.add(p);
                }
                c.moveToNext();
            }
        }
        return result;
    }

    /**
     * Returns null for an empty cursor; otherwise only the first row is read.
     */
    private Entry firstEntryFromCursor(Cursor c) {
        Entry p = null;
        if (c.moveToFirst() && !c.isAfterLast()) {
            p = initEntry(new Entry(), c);
        }
        return p;
    }

    /**
     * Clears only bit 2048 by ANDing with its complement, leaving the other bits and the timestamp
     * as they are. Example: flags 2056 (2048 | 8) become 8. entry.id must parse as a long.
     */
    public void clearModifiedFlag(Entry entry) {
        mDB.execSQL(
                "UPDATE entry" +
                "   SET flags = flags & ~2048" +
                " WHERE _id = ?",
                new Long[]{ Long.valueOf(entry.id) }
        );
    }

    /**
     * Inserts an entry received from sync above all others and links its uuid to the remote file
     * in one transaction. Bit 2048 is not set here, so the entry is not reported as modified
     * locally. The method returns the new link, not the row id.
     */
    public SyncLink syncAddEntry(Entry entry, String fileId) {
        SyncLink syncLink = null;

        mDB.beginTransaction();
        try {
            entry.order = getNextOrder();
            ContentValues cv = contentValues(entry);

            // Vault entries from sync arrive as ciphertext, which is stored unchanged.
            if (entry.isInVault()) {
                cv.put("title", entry.encryptedTitle);
                cv.put("text", entry.encryptedContent);
            }

            mDB.insertOrThrow("entry", null, cv);

            syncLink = createSyncLink(entry.uuid, fileId, SyncLink.TYPE_ENTRY);

            mDB.setTransactionSuccessful();

        } finally {
            mDB.endTransaction();
        }

        return syncLink;
    }

    /**
     * Overwrites the local row with the synced version but keeps the local id and _order; if the
     * update throws, the change rolls back and false is returned.
     */
    public boolean syncReplaceEntry(Entry currentEntry, Entry updatedEntry) {
        updatedEntry.id = currentEntry.id;
        updatedEntry.order = currentEntry.order;

        // keep local pinned-to-status-bar state (1024) and modified state (2048). this state is local only.
        updatedEntry.flags.setFlag(currentEntry.flags.toLong() & 0xc00L);

        // clear modified flag as outside changes must not be marked as changed themselves
        updatedEntry.clearFlag(2048L);

        mDB.beginTransaction();
        try {
            // Unlike updateEntry, the stored timestamp comes from updatedEntry instead of the
            // current time.
            ContentValues cv = contentValues(updatedEntry);

            if (updatedEntry.isInVault()) {
                cv.put("title", updatedEntry.encryptedTitle);
                cv.put("text", updatedEntry.encryptedContent);
            }

            mDB.update("entry", cv, "_id=" + updatedEntry.id, null);
            mDB.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;

        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    /**
     * Rewrites only the ciphertext, flags and timestamp of one row. The caller must fill
     * encryptedTitle and encryptedContent, because the plain fields are not read.
     */
    public boolean updateMigratedEncryption(Entry entry) {
        mDB.beginTransaction();
        try {
            ContentValues cv = new ContentValues();

            cv.put("title", entry.encryptedTitle);
            cv.put("text", entry.encryptedContent);
            cv.put("flags", entry.flags.toLong());
            cv.put("timestamp", entry.timestamp);

            mDB.update("entry", cv, "_id=" + entry.id, null);
            mDB.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
            return false;

        } finally {
            mDB.endTransaction();
        }

        return true;
    }

    public SyncLink createSyncLink(String uuid, String fileId, String type) {
        // if a synclink with given fileId exists, it refers to an outdated entry. (possible because an
        // entry has been restored via a backup). in this case we remove the existing
        // outdated synclink in order to now link the synclink to the correct entry.
        mDB.delete(SyncLink.TABLE, SyncLink.FILE_ID + "=?", new String[]{ fileId });

        // The constructor takes uuid, type and fileId in that order, which differs from the column
        // order of ALL_COLUMNS.
        SyncLink syncLink = new SyncLink(uuid, type, fileId);
        mDB.insert(SyncLink.TABLE, null, syncLink.getContentValues());
        return syncLink;
    }

    /**
     * Returns null when no link has this file id.
     */
    public SyncLink getSyncLinkByFileId(String fileId) {
        String selection = SyncLink.FILE_ID + " = ?";
        String[] selectionArgs = new String[] { fileId };
        Cursor c = mDB.query(
                SyncLink.TABLE, SyncLink.ALL_COLUMNS, selection, selectionArgs, null, null, null
        );
        try {
            return firstSyncLinkFromCursor(c);

        } finally {
            c.close();
        }
    }

    /**
     * Returns null when no link has this uuid. createSyncLink removes duplicates only by file id,
     * so when one uuid has several links only the first returned is used.
     */
    public SyncLink getSyncLinkByUuid(String uuid) {
        String selection = SyncLink.UUID + " = ?";
        String[] selectionArgs = new String[] { uuid };
        Cursor c = mDB.query(
                SyncLink.TABLE, SyncLink.ALL_COLUMNS, selection, selectionArgs, null, null, null
        );
        try {
            return firstSyncLinkFromCursor(c);

        } finally {
            c.close();
        }
    }

    /**
     * Works only with queries that select SyncLink.ALL_COLUMNS, since init reads columns by
     * position.
     */
    private SyncLink firstSyncLinkFromCursor(Cursor c) {
        SyncLink info = null;
        if (c.moveToFirst() && !c.isAfterLast()) {
            info = new SyncLink().init(c);
        }
        return info;
    }

    public void deleteSyncLinkByFileId(String fileId) {
        mDB.beginTransaction();
        try {
            mDB.delete(
                    SyncLink.TABLE,
                    SyncLink.FILE_ID + "=?",
                    new String[] { fileId }
            );
            mDB.setTransactionSuccessful();

        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Links whose uuid was nulled by flagSyncLinkDeleted or restoreEntries name remote files that
     * no longer belong to a local entry; their file ids are returned.
     */
    public List<String> getFileIdsToDeleteRemotely() {
        Cursor c = mDB.rawQuery(
                "SELECT synclink.file_id " +
                "  FROM synclink " +
                " WHERE uuid IS NULL",
                null
        );

        List<String> result = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                while (!c.isAfterLast()) {
                    result.add(c.getString(0));
                    c.moveToNext();
                }
            }
        } finally {
            c.close();
        }

        return result;
    }

    /**
     * Keeps the link rows but nulls their uuid, so their file ids stay listed for remote deletion.
     * An exception is logged and not rethrown.
     */
    public void flagSyncLinkDeleted(String uuid) {
        mDB.beginTransaction();
        try {
            ContentValues cv = new ContentValues();
            cv.put(SyncLink.UUID, (String) null);
            mDB.update(
                    SyncLink.TABLE, cv, SyncLink.UUID + "= ?", new String[] { uuid }
            );
            mDB.setTransactionSuccessful();

        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);

        } finally {
            mDB.endTransaction();
        }
    }

    /**
     * Removes every link, including those still waiting for remote deletion, without a
     * transaction.
     */
    public void deleteSyncLinks() {
        mDB.delete(SyncLink.TABLE, null, null);
    }

    // ---- the entry table of this schema (v6): columns, values and what an EntriesFilter selects ----

    private static final String[] ALL_COLUMNS = new String[] {
            "_id", "title", "text", "created_millis", "last_modified_millis", "flags", "remind_millis", "_order",
            "color_num", "remind_base_millis", "remind_repeat_mode", "uuid", "attachments", "timestamp"
    };

    /**
     * All columns but _id, which the table assigns. Sections and attachments are stored as JSON
     * arrays. An entry without uuid gets a new one here, so every row has one.
     */
    private static ContentValues contentValues(Entry e) {
        if (e.uuid == null) {
            e.uuid = UUID.randomUUID().toString();
        }
        ContentValues cv = new ContentValues();
        cv.put("title", e.title);
        cv.put("text", new SectionListConverter().listToString(e.sections));
        cv.put("created_millis", e.createdMillis);
        cv.put("last_modified_millis", e.lastModifiedMillis);
        cv.put("flags", e.flags.toLong());
        cv.put("remind_millis", e.remindMillis);
        cv.put("_order", e.order);
        cv.put("color_num", e.categoryNum);
        cv.put("remind_base_millis", e.remindBaseMillis);
        cv.put("remind_repeat_mode", e.remindRepeatMode);
        cv.put("uuid", e.uuid);
        cv.put("attachments", new StringListConverter().listToString(e.attachments));
        cv.put("timestamp", e.timestamp);
        return cv;
    }

    /**
     * Reads a row of ALL_COLUMNS into e; the id is the row's _id as a string. For entries in the
     * vault the stored title and text are kept in encryptedTitle/encryptedContent and decrypted
     * while the vault is unlocked; otherwise they stay empty.
     */
    private static Entry initEntry(Entry e, Cursor c) {
        // Title and text are held aside first, because for vault rows the stored values are kept
        // as ciphertext before decryption replaces them.
        String title = c.getString(1);
        String text = c.getString(2);
        e.id = String.valueOf(c.getLong(0));
        e.createdMillis = c.getLong(3);
        e.lastModifiedMillis = c.getLong(4);
        e.flags = new FlagsWrapper(c.getLong(5));
        e.remindMillis = c.getLong(6);
        e.order = c.getLong(7);
        e.categoryNum = c.getInt(8);
        e.remindBaseMillis = c.getLong(9);
        e.remindRepeatMode = c.getInt(10);
        e.uuid = c.getString(11);
        e.attachments = new StringListConverter().stringToList(c.getString(12));
        e.timestamp = c.getLong(13);

        if (e.isInVault()) {
            e.encryptedTitle = title;
            e.encryptedContent = text;
            try {
                title = CryptoUtils.decrypt(title);
                text = CryptoUtils.decrypt(text);
            } catch (Exception exc) {
                // Decryption errors are swallowed, and the row is still returned with its
                // ciphertext fields set.
                title = null;
                text = null;
            }
        }
        e.title = title != null ? title : "";
        e.sections = new SectionListConverter().stringToList(text);
        return e;
    }

    /**
     * Selection and order of an {@link EntriesFilter} on this table. The search query is matched
     * in java (see entriesFromCursor), as title and text may be encrypted.
     */
    private static class SelectionData {
        String selection;
        String[] selectionArgs;
        String order;
    }

    /**
     * Starts from the always-true (1=1) so each condition can be appended with AND. Example:
     * category 2, reminders only and normal state give "(1=1) AND (color_num = ?) AND
     * (remind_millis > ?) AND ((flags & 4106) = 0)" with the arguments "2" and the current time.
     */
    private static SelectionData selectionData(EntriesFilter filter) {
        StringBuilder selection = new StringBuilder("(1=1)");
        List<String> args = new ArrayList<>();

        // A negative category number means no category condition.
        if (filter.getCategoryNum() >= 0) {
            selection.append(" AND (color_num = ?)");
            args.add(String.valueOf(filter.getCategoryNum()));
        }
        if (filter.getRemindersOnly()) {
            selection.append(" AND (remind_millis > ?)");
            args.add(String.valueOf(System.currentTimeMillis()));
        }

        // alphabetical order needs the readable title: sorted in java by SortComparator
        String order = filter.getSortOrder() == EntriesFilter.SORT_ORDER_ALPHABETICALLY ? "_order desc"
                : EntriesFilter.Companion.getSORT_ORDER_ITEMS()[filter.getSortOrder()].getOrderSql();
        // 4106 is 2 | 8 | 4096. Normal rows have none of these bits, vault rows only 8 and archive
        // rows only 4096. Trash takes any row with bit 2 and orders it by last change, whatever
        // sort was asked; other states add no flag condition.
        if (filter.getState() == EntriesFilter.STATE_TRASH) {
            selection.append(" AND ((flags & 2) > 0)");
            order = "last_modified_millis desc";
        } else if (filter.getState() == EntriesFilter.STATE_NORMAL) {
            selection.append(" AND ((flags & 4106) = 0)");
        } else if (filter.getState() == EntriesFilter.STATE_VAULT) {
            selection.append(" AND ((flags & 4106) = 8)");
        } else if (filter.getState() == EntriesFilter.STATE_ARCHIVE) {
            selection.append(" AND ((flags & 4106) = 4096)");
        }

        SelectionData data = new SelectionData();
        data.selection = selection.toString();
        data.selectionArgs = args.toArray(new String[0]);
        data.order = order;
        return data;
    }

    /**
     * Returns the comparator for the alphabetical order (not in trash), else null.
     */
    private static SortComparator sortComparator(EntriesFilter filter) {
        return filter.getSortOrder() == EntriesFilter.SORT_ORDER_ALPHABETICALLY
                && filter.getState() != EntriesFilter.STATE_TRASH ? new SortComparator() : null;
    }

    /**
     * Orders by readable title, ignoring case and accents; init() takes the current locale's collator.
     */
    private static class SortComparator implements Comparator<Entry> {
        /**
         * Null until init runs, so init must be called before any compare.
         */
        private Collator mCollator;

        void init() {
            mCollator = Collator.getInstance();
            mCollator.setStrength(Collator.PRIMARY);
        }

        @Override
        public int compare(Entry a, Entry b) {
            return mCollator.compare(a.getReadableTitle(), b.getReadableTitle());
        }
    }





    /**
     * An inner class so it can read mContext, which the constructor sets before creating the
     * helper.
     */
    private class MyOpenHelper extends SQLiteOpenHelper {

        private MyOpenHelper() {
            super(mContext, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE TABLE entry (" +
                    "_id integer primary key autoincrement, title text, text text, created_millis integer, last_modified_millis integer, flags integer, remind_millis integer, _order integer, color_num integer, remind_base_millis integer, remind_repeat_mode integer, uuid text, attachments text, timestamp integer " +
                    ");"
            );

            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                    "ENTRY_UUID_IDX" +
                    " ON entry" +
                    " (uuid);"
            );

            // insert welcome note
            Entry welcome = new Entry();
            welcome.title = mContext.getString(R.string.welcome_title);
            // Expects a new Entry to start with at least one section; the text goes into the first
            // section and any others are dropped.
            welcome.sections.get(0).text = mContext.getString(R.string.welcome_text);
            welcome.sections = new ArrayList<>(welcome.sections.subList(0, 1));
            welcome.categoryNum = 1;
            welcome.createdMillis = System.currentTimeMillis();
            welcome.lastModifiedMillis = welcome.createdMillis;
            // A fixed uuid instead of a random one, so this note has the same uuid on every
            // install.
            welcome.uuid = "welcome!";
            welcome.order = 0;

            // Inserted through the db handed to onCreate, because mDB is not yet assigned while
            // getWritableDatabase runs.
            db.insert("entry", null, contentValues(welcome));


            db.execSQL(
                    "CREATE TABLE " + SyncLink.TABLE + "(" +
                    SyncLink.UUID + " text, " + SyncLink.FILE_ID + " text, " + SyncLink.TYPE + " text " +
                    ");"
            );
            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                    "SYNCLINK_UUID_IDX" +
                    " ON " + SyncLink.TABLE +
                    " (" + SyncLink.UUID + ");"
            );
            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                    "SYNCLINK_FILEID_IDX" +
                    " ON " + SyncLink.TABLE +
                    " (" + SyncLink.FILE_ID + ");"
            );
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Runs each later step in turn, so a database at version 2 runs steps 3 through 6.
            // Each step expects the schema the previous step left.
            if (oldVersion < 2 && newVersion >= 2) {
                upgradeToVersion2(db);
            }
            if (oldVersion < 3 && newVersion >= 3) {
                upgradeToVersion3(db);
            }
            if (oldVersion < 4 && newVersion >= 4) {
                upgradeToVersion4(db);
            }
            if (oldVersion < 5 && newVersion >= 5) {
                upgradeToVersion5(db);
            }
            if (oldVersion < 6 && newVersion >= 6) {
                upgradeToVersion6(db);
            }
        }

        /**
         * Wraps each row's plain text in a one-section JSON array; a row that fails to convert is
         * logged and left as it was.
         */
        private void upgradeToVersion2(SQLiteDatabase db) {
            Cursor c = db.query(
                    "entry", new String[]{"_id", "text"}, null, null, null, null, null
            );
            try {
                if (c.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    while (!c.isAfterLast()) {
                        try {
                            long id = c.getLong(0);
                            String text = c.getString(1);

                            JSONArray arr = new JSONArray();
                            Entry.Section s = new Entry.Section();
                            s.text = text;
                            arr.put(s.toJSON());


                            contentValues.put("text", arr.toString());
                            db.update("entry", contentValues, "_id=" + id, null);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        c.moveToNext();
                    }
                }

            } finally {
                c.close();
            }
        }

        /**
         * Numbers rows 0, 1, 2 and so on by ascending last_modified_millis, so the most recently
         * changed entry gets the highest order and shows first under _order desc.
         */
        private void upgradeToVersion3(SQLiteDatabase db) {
            Cursor c = db.query(
                    "entry", new String[]{"_id", "_order"}, null, null , null, null, "last_modified_millis"
            );
            try {
                if (c.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    long order = 0;
                    while (!c.isAfterLast()) {
                        long id = c.getLong(0);
                        contentValues.put("_order", order);
                        db.update("entry", contentValues, "_id=" + id, null);

                        c.moveToNext();
                        order++;
                    }
                }

            } finally {
                c.close();
            }
        }

        /**
         * Existing reminders get their base time copied from remind_millis, while
         * remind_repeat_mode stays NULL.
         */
        private void upgradeToVersion4(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE entry ADD COLUMN remind_base_millis integer;");
            db.execSQL("ALTER TABLE entry ADD COLUMN remind_repeat_mode integer;");

            db.execSQL("UPDATE entry SET remind_base_millis = remind_millis;");
        }

        /**
         * Gives each existing row its own random uuid; attachments stay NULL.
         */
        private void upgradeToVersion5(SQLiteDatabase db) {
            db.execSQL("ALTER TABLE entry ADD COLUMN uuid text;");
            db.execSQL("ALTER TABLE entry ADD COLUMN attachments text;");

            Cursor c = db.query(
                    "entry", new String[]{"_id"}, null, null , null, null, null
            );
            try {
                if (c.moveToFirst()) {
                    ContentValues contentValues = new ContentValues();
                    while (!c.isAfterLast()) {
                        long id = c.getLong(0);
                        contentValues.put("uuid", UUID.randomUUID().toString());
                        db.update("entry", contentValues, "_id=" + id, null);

                        c.moveToNext();
                    }
                }

            } finally {
                c.close();
            }
        }

        /**
         * Marks every existing row with bit 2048 and sets its timestamp from last_modified_millis,
         * so the first sync sees all old entries as local changes. It then creates the synclink
         * table as onCreate does.
         */
        private void upgradeToVersion6(SQLiteDatabase db) {
            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                    "ENTRY_UUID_IDX" +
                    " ON entry" +
                    " (uuid);"
            );

            db.execSQL("ALTER TABLE entry ADD COLUMN timestamp integer;");
            db.execSQL("UPDATE entry SET flags = flags | 2048, timestamp = last_modified_millis");

            db.execSQL(
                    "CREATE TABLE " + SyncLink.TABLE + "(" +
                    SyncLink.UUID + " text, " + SyncLink.FILE_ID + " text, " + SyncLink.TYPE + " text " +
                    ");"
            );
            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                    "SYNCLINK_UUID_IDX" +
                    " ON " + SyncLink.TABLE +
                    " (" + SyncLink.UUID + ");"
            );
            db.execSQL(
                    "CREATE INDEX IF NOT EXISTS " +
                    "SYNCLINK_FILEID_IDX" +
                    " ON " + SyncLink.TABLE +
                    " (" + SyncLink.FILE_ID + ");"
            );
        }
    }
}
