/*
 * Captures one or more entries as parallel arrays of ids and JSON objects so they can be handed to
 * an undo step, for example through a Parcel, and rebuilt later. The constructors serialize each
 * entry with toJSON. writeToParcel and the private Parcel constructor move both arrays as string
 * arrays. getEntries turns each JSON object back into an Entry and reattaches its id.
 */
package panama.android.notes.support;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.model.Entry;

/**
 * Token to pass entries (data and id) to an undo operation.
 *
 */
public class UndoToken implements Parcelable {
    /**
     * Slot i holds the JSON form of the entry whose id is in mIds at slot i, and both arrays are
     * created with the same length.
     */
    private JSONObject[] mJSONs;
    private String[] mIds;

    public UndoToken(Entry entry) {
        this(Collections.singletonList(entry));
    }

    public UndoToken(List<Entry> entries) {
        try {
            mIds = new String[entries.size()];
            mJSONs = new JSONObject[entries.size()];
            for (int i = 0; i < entries.size(); i++) {
                mIds[i] = entries.get(i).id;
                // If toJSON throws, the loop stops, so mJSONs stays null from this slot on and
                // mIds stays null after it, while both arrays keep their full length.
                mJSONs[i] = entries.get(i).toJSON();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * Parcelable implementation
    */
    private UndoToken(Parcel in) {
        // Read order must match writeToParcel: count, ids, then JSON strings. The count comes
        // first so the arrays can be pre-sized, because readStringArray needs a
        // destination of the written length.
        int N = in.readInt();
        mIds = new String[N];
        mJSONs = new JSONObject[N];
        String[] jsonStrings = new String[N];
        in.readStringArray(mIds);
        in.readStringArray(jsonStrings);
        for (int i = 0; i < jsonStrings.length; i++) {
            try {
                mJSONs[i] = new JSONObject(jsonStrings[i]);
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed string ends the loop, leaving this slot and every later slot of
                // mJSONs null.
                break;
            }
        }
    }

    /*
     * Parcelable implementation
     */
    public static final Parcelable.Creator<UndoToken> CREATOR = new Parcelable.Creator<UndoToken>() {
        public UndoToken createFromParcel(Parcel in) {
            return new UndoToken(in);
        }

        public UndoToken[] newArray(int size) {
            return new UndoToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mIds.length);
        dest.writeStringArray(mIds);
        String[] jsonStrings = new String[mJSONs.length];
        for (int i = 0; i < mJSONs.length; i++) {
            // JSONObject is not Parcelable, so each object travels as its string form and is
            // parsed back by the reading constructor.
            jsonStrings[i] = mJSONs[i].toString();
        }
        dest.writeStringArray(jsonStrings);
    }

    public List<Entry> getEntries() {
        List<Entry> list = new ArrayList<Entry>();
        try {
            for (int i=0; i<mIds.length; i++) {
                // Each Entry is rebuilt from its JSON, and the id is then set from the parallel
                // array.
                Entry entry = new Entry(mJSONs[i]);
                entry.id = mIds[i];
                list.add(entry);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure in any entry discards the whole result, so callers get null rather
            // than a partial list.
            list = null;
        }
        return list;
    }

    public Entry getEntry() {
        List<Entry> list = getEntries();
        if (list != null && list.size() > 0) {
            // Returns the first restored entry, or null when restoring failed or the token holds
            // no entries.
            return list.get(0);
        }
        return null;
    }

}
