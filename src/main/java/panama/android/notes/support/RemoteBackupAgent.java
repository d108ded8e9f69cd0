/*
 * Connects the notes app to Android's key/value backup service. onBackup serializes the notes
 * returned by the default NoteQuery as a JSON array under ALL_ENTRIES and the collected
 * preferences as a JSON object under PREFS, each encoded with FileUtils.writeUTFParts into a
 * single entity. onRestore reads the entities back by key, saves notes to NoteDatabase, restores
 * and applies preferences, and then re-sets the auto-backup alarm. Both callbacks store the
 * current time as an eight-byte long in the new state descriptor, which the next onBackup reads
 * from the old state.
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

import panama.android.notes.data.NoteDatabase;
import panama.android.notes.data.NoteEntry;
import panama.android.notes.data.NoteQuery;
import panama.android.notes.reminders.AutobackupService;

public class RemoteBackupAgent extends BackupAgent {

    /**
     * A single default query is shared by every backup and decides which notes writeNotesEntry
     * serializes.
     */
    private static final NoteQuery noteQuery = new NoteQuery();

    private static final String tag = RemoteBackupAgent.class.getSimpleName();

    private long readBackupTimestamp(ParcelFileDescriptor state) {
        FileInputStream instream = new FileInputStream(state.getFileDescriptor());
        DataInputStream in = new DataInputStream(instream);
        try {
            // When there is no earlier state, for example on the first backup, the read fails with
            // an IOException, the trace is printed and 0 is returned below.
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
        return 0;
    }

    private void restoreEntries(BackupDataInput input, int appVersionCode) throws IOException, JSONException {
        // Every entity must be read or skipped before readNextHeader moves on, which is why each
        // branch consumes its data.
        while(input.readNextHeader()) {
            String key = input.getKey();
            int dataSize = input.getDataSize();
            if("ALL_ENTRIES".equals(key)) {
                // The buffer is sized to the declared entity size, which writeStringEntry set to
                // the exact encoded length.
                byte[] dataBuffer = new byte[dataSize];
                input.readEntityData(dataBuffer, 0, dataSize);
                ByteArrayInputStream byteIn = new ByteArrayInputStream(dataBuffer);
                // The payload is the writeUTF parts of writeStringEntry.
                String noteEntriesData = FileUtils.readUTFParts(new DataInputStream(byteIn));
                List<NoteEntry> entries = new ArrayList<NoteEntry>();
                try {
                    JSONArray jsonArr = new JSONArray(noteEntriesData);
                    for(int i = 0; i < jsonArr.length(); i++) {
                        JSONObject json = jsonArr.getJSONObject(i);
                        // All entries are collected before a single saveEntries call, so a
                        // malformed element aborts this entity before any of its notes are saved.
                        entries.add(new NoteEntry(json));
                    }
                } catch(JSONException e) {
                    // The JSON error is wrapped so that it leaves as an IOException like the other
                    // read failures.
                    throw new IOException(e);
                }
                NoteDatabase.getInstance(this).saveEntries(entries);
            } else if("PASSWORD".equals(key)) {
                input.skipEntityData(); // ignore password data
            } else if("PREFS".equals(key)) {
                String data = readStringEntry(input, dataSize);
                JSONObject json = new JSONObject(data);
                // Preferences are stored first and applied after, and the alarm is then re-set
                // because the restored values may turn auto backup on or off.
                PreferencesBackup.restore(this, json);
                PreferencesBackup.applyRestored(this);
                AutobackupService.scheduleIfEnabled(this);
            } else {
                input.skipEntityData(); // an entry we don't know: skip it
            }
        }
    }

    private void backupEntries(BackupDataOutput data) throws IOException {
        writeNotesEntry(data);
        writePrefsEntry(data);
    }

    private void writeStringEntry(BackupDataOutput data, String key, String value) throws IOException {
        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(byteOut);
        FileUtils.writeUTFParts(dataOut, value);
        byte[] buffer = byteOut.toByteArray();
        // The length includes the 2-byte prefix of each part, so the reader can allocate exactly
        // dataSize and read the parts.
        int len = buffer.length;
        // The declared size must equal the byte count written next, because the restore side
        // allocates and reads exactly getDataSize bytes.
        data.writeEntityHeader(key, len);
        data.writeEntityData(buffer, len);
    }

    private void writeBackupTimestamp(ParcelFileDescriptor newState, long timestamp) {
        FileOutputStream outstream = new FileOutputStream(newState.getFileDescriptor());
        DataOutputStream out = new DataOutputStream(outstream);
        try {
            // Eight bytes, which match the readLong in readBackupTimestamp.
            out.writeLong(timestamp);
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

    private String readStringEntry(BackupDataInput input, int dataSize) throws IOException {
        DataInputStream stringIn = null;
        try {
            byte[] dataBuffer = new byte[dataSize];
            input.readEntityData(dataBuffer, 0, dataSize);
            ByteArrayInputStream byteIn = new ByteArrayInputStream(dataBuffer);
            stringIn = new DataInputStream(byteIn);
            return FileUtils.readUTFParts(stringIn);
        } finally {
            if(stringIn != null) {
                stringIn.close();
            }
        }
    }

    private void writeNotesEntry(BackupDataOutput data) throws IOException {
        // The list comes from the shared noteQuery, and the whole result goes into one entity.
        List<NoteEntry> noteEntries = NoteDatabase.getInstance(this).queryEntries(noteQuery);

        JSONArray jsonArray = new JSONArray();
        try {
            for (NoteEntry entry : noteEntries) {
                jsonArray.put(entry.toJson());
            }
        } catch(JSONException e) {
            throw new IOException(e);
        }

        writeStringEntry(data, "ALL_ENTRIES", jsonArray.toString());
    }

    private void writePrefsEntry(BackupDataOutput data) throws IOException {
        JSONObject json = PreferencesBackup.collect(this);
        writeStringEntry(data, "PREFS", json.toString());
    }

    @Override
    public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data, ParcelFileDescriptor newState) throws IOException {
        Log.d(tag, "onBackup start");
        long storedTimestamp = readBackupTimestamp(oldState);
        long currentTimestamp = System.currentTimeMillis();
        // The stored time is compared with the current clock, not with a data-change time; with no
        // earlier state the stored value is 0, so the entries are written.
        if(storedTimestamp != currentTimestamp) {
            backupEntries(data);
        }
        // The state is written whether or not entries were sent, so the next call always has a
        // timestamp to read.
        writeBackupTimestamp(newState, currentTimestamp);
        Log.d(tag, "onBackup end");
    }

    @Override
    public void onRestore(BackupDataInput input, int appVersionCode, ParcelFileDescriptor newState) throws IOException {
        Log.d(tag, "onRestore start");
        try {
            restoreEntries(input, appVersionCode);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // Recording the restore time gives the first onBackup after a restore a stored value to
        // compare against.
        writeBackupTimestamp(newState, System.currentTimeMillis());
        Log.d(tag, "onRestore end");
    }
}
