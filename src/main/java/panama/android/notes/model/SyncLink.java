/*
 * Holds one row of the synclink table, which pairs an entry uuid with a remote file id and a type.
 * It converts to and from that row by column name and position.
 */
package panama.android.notes.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class SyncLink implements Serializable {

    public static final String TABLE = "synclink";

    public static final String UUID = "uuid";
    public static final String FILE_ID = "file_id";
    public static final String TYPE = "type";

    public static final String[] ALL_COLUMNS = new String[] {
            UUID, FILE_ID, TYPE
    };

    public static final String TYPE_ENTRY = "entry";
    public static final String TYPE_ATTACHMENT = "attachment";
    public static final String TYPE_PREFERENCE = "preference";

    public String uuid;
    public String fileId;
    public String type;

    public SyncLink() {
    }

    /**
     * Arguments come in uuid, type, fileId order, unlike the column order.
     */
    public SyncLink(String uuid, String type, String fileId) {
        this.uuid = uuid;
        this.type = type;
        this.fileId = fileId;
    }

    /**
     * Reads the first three cursor columns by position, so the query must select ALL_COLUMNS in
     * that order.
     */
    public SyncLink init(Cursor c) {
        int i = 0;
        uuid = c.getString(i++);
        fileId = c.getString(i++);
        type = c.getString(i++);
        return this;
    }

    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues(3);
        cv.put(UUID, uuid);
        cv.put(FILE_ID, fileId);
        cv.put(TYPE, type);
        return cv;
    }
}
