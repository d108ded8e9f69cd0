/*
 * Wraps one Entry so the backup can turn it into JSON with toJson and build it back from JSON
 * through Entry's JSON constructor. The package-private constructor lets NoteDatabase wrap entries
 * it has read.
 */
package panama.android.notes.data;

import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.model.Entry;

/**
 * One note as the key/value backup moves it: the app's Entry and its JSON form.
 */
public class NoteEntry {
    final Entry entry;

    NoteEntry(Entry entry) {
        this.entry = entry;
    }

    public NoteEntry(JSONObject json) throws JSONException {
        this(new Entry(json));
    }

    public JSONObject toJson() throws JSONException {
        return entry.toJSON();
    }
}
