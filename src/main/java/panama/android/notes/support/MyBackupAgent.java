/*
 * Backs up every note and the password hash and salt through the Android backup service as two
 * keyed records, and restores them. onBackup serializes all entries to a JSON array and the
 * password to a string, each encoded by FileUtils.writeUTFParts into one entity. onRestore walks
 * the records, decodes them with readUTFParts and passes the entries to DBUtil.restoreEntries.
 * After each run a timestamp is written to the state descriptor, and onBackup compares against it
 * on the next call.
 */
package panama.android.notes.support;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.model.DBUtil;
import panama.android.notes.model.EntriesFilter;
import panama.android.notes.model.Entry;

/**
 * The back up and restore of the note entries and password preference via
 * the Android backup service.
 * 
 */
public class MyBackupAgent extends BackupAgent {

    private static final String TAG = MyBackupAgent.class.getSimpleName();

    /**
     * Keys of the two records. restore dispatches on them and skips any other key, so renaming one
     * makes existing backups' records unreadable.
     */
    private static final String ALL_ENTRIES_BACKUP_KEY = "ALL_ENTRIES";
    private static final String PASSWORD_BACKUP_KEY = "PASSWORD";

    // note: empty filter means all
    private static final EntriesFilter ALL_ENTRIES = new EntriesFilter();

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
            ParcelFileDescriptor newState) throws IOException {
        Log.d(TAG, "onBackup start");
        // readOldState yields 0 when no state can be read, as on the first backup, and since the
        // current time is never 0, that run backs up.
        long oldStateTimeStamp = readOldState(oldState);
        long currentTimeStamp = System.currentTimeMillis();
        // Data is written whenever the remembered timestamp differs from the current time, and the
        // new time is recorded either way.
        if (oldStateTimeStamp != currentTimeStamp) {
            backup(data);
        }
        writeNewState(newState, currentTimeStamp);
        Log.d(TAG, "onBackup end");
    }

    @Override
    public void onRestore(BackupDataInput data, int appVersionCode,
            ParcelFileDescriptor newState) throws IOException {
        Log.d(TAG, "onRestore start");
        restore(data, appVersionCode);
        long currentTimeStamp = System.currentTimeMillis();
        // The state written here gives the next onBackup a timestamp to compare with.
        writeNewState(newState, currentTimeStamp);
        Log.d(TAG, "onRestore end");
    }

    /**
     * @return timestamp as locally remembered by the ParcelFileDescriptor
     */
    private long readOldState(ParcelFileDescriptor oldState) {
        FileInputStream instream = new FileInputStream(
                oldState.getFileDescriptor());
        DataInputStream in = new DataInputStream(instream);
        try {
            // Reads a single long. An empty or short state raises an IOException (EOFException),
            // which is logged and ends in the 0 default below.
            return in.readLong();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // default starting timestamp
        return 0L;
    }

    /**
     * Writes the current timestamp to the ParcelFileDescriptor
     */
    private void writeNewState(ParcelFileDescriptor newState, long modified) {
        FileOutputStream outstream = new FileOutputStream(
                newState.getFileDescriptor());
        DataOutputStream out = new DataOutputStream(outstream);
        try {
            // Exactly one long is written, matching what readOldState reads back.
            out.writeLong(modified);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void backup(BackupDataOutput data) throws IOException {
        // Notes are written before the password, each into its own record.
        backupNotes(data);
        backupPassword(data);
    }

    private void backupNotes(BackupDataOutput data) throws IOException {
        DBUtil db = DBUtil.getInstance(this);
        List<Entry> entries = db.getEntries(ALL_ENTRIES);
        JSONArray arr = new JSONArray();
        // A JSONException from any entry aborts the backup as an IOException before backupString
        // runs, so no partial note record is written.
        try {
            for (Entry e : entries) {
                arr.put(e.toJSON());
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        String jsonString = arr.toString();
        backupString(data, ALL_ENTRIES_BACKUP_KEY, jsonString);
    }
    
    private void backupPassword(BackupDataOutput data) throws IOException {
        // Without a password no PASSWORD record is written, and restore then leaves the stored
        // password as it is.
        if (CryptoUtils.isPasswordSet()) {
            String pwdHashAndSalt = CryptoUtils.getPasswordHashAndSalt(this);
            backupString(data, PASSWORD_BACKUP_KEY, pwdHashAndSalt);
        }
    }

    /**
     * Write a string as UTF to the backup data under the given key, in the parts of
     * FileUtils.writeUTFParts.
     * 
     * @param data
     * @param headerKey
     * @param content
     * @throws IOException
     */
    private void backupString(BackupDataOutput data, String headerKey, String content)
            throws IOException {
        // The content is encoded fully in memory first, because writeEntityHeader needs the exact
        // byte length before the data is written.
        ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
        DataOutputStream outWriter = new DataOutputStream(bufStream);
        FileUtils.writeUTFParts(outWriter, content);
        byte[] buffer = bufStream.toByteArray();
        int len = buffer.length;
        data.writeEntityHeader(headerKey, len);
        data.writeEntityData(buffer, len);
    }

    private void restore(BackupDataInput data, int appVersionCode)
            throws IOException {
        // Each branch must read or skip its entity before readNextHeader is called again,
        // otherwise the next header cannot be read.
        while (data.readNextHeader()) {
            String key = data.getKey();
            int dataSize = data.getDataSize();
            if (ALL_ENTRIES_BACKUP_KEY.equals(key)) {
                byte[] dataBuf = new byte[dataSize];
                data.readEntityData(dataBuf, 0, dataSize);
                ByteArrayInputStream baStream = new ByteArrayInputStream(
                        dataBuf);
                DataInputStream in = new DataInputStream(baStream);
                // readUTFParts reverses writeUTFParts and gives back the JSON array text built by
                // backupNotes.
                String jsonString = FileUtils.readUTFParts(in);
                List<Entry> entries = new ArrayList<Entry>();
                try {
                    JSONArray arr = new JSONArray(jsonString);
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        // Each object goes through the Entry(JSONObject) constructor, the
                        // counterpart of toJSON in backupNotes. A malformed element aborts the
                        // restore before the database is touched.
                        Entry e = new Entry(o);
                        entries.add(e);
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                DBUtil db = DBUtil.getInstance(this);
                // All entries reach the database in one restoreEntries call.
                db.restoreEntries(entries);
            } else if (PASSWORD_BACKUP_KEY.equals(key)) {
                byte[] dataBuf = new byte[dataSize];
                data.readEntityData(dataBuf, 0, dataSize);
                ByteArrayInputStream baStream = new ByteArrayInputStream(
                        dataBuf);
                DataInputStream in = new DataInputStream(baStream);
                String passwordHashAndSalt = FileUtils.readUTFParts(in);
                // The decoded string is stored exactly as getPasswordHashAndSalt returned it at
                // backup time.
                CryptoUtils.setPasswordHashAndSalt(getApplicationContext(), passwordHashAndSalt);
            } else {
                // Skip unknown key
                data.skipEntityData();
            }
        }
    }

}
