/*
 * Reads the older plain-text backup format line by line into Entry objects and preferences, then
 * hands all entries to DBUtil in one call. Each note lies between two lines of '=' signs. Inside a
 * note, dash lines switch from title to text and then to a one-line JSON metadata array. A line of
 * '|' signs starts the preferences JSON, and every later line is appended to it. Plain notes
 * become one text section, checklist notes one checkable section per item, and vault notes keep
 * title and text as encrypted strings. Preferences are restored before the entries, in the form
 * their version key calls for, then upgraded, and categories are reloaded.
 */
package panama.android.notes.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.App;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.model.FlagsWrapper;

public class BackupSupportLegacy {
	private static final String TAG = BackupSupportLegacy.class.getSimpleName();

	/**
	 * All three markers are 60 characters and must match a whole line exactly.
	 */
	private static final String NOTE_SEPARATOR =    "============================================================";
	private static final String CONTENT_SEPARATOR = "------------------------------------------------------------";

	private static final String PREFS_SEPARATOR = "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||";

	/**
	 * Restores data from a legacy text file. Only used for backward compatibility.
	 */
	public static void restoreFromTextFile(Context context, File file) throws Exception {
		App.trackEvent(TAG, "sys", "restore-textfile", "");

		List<Entry> entries = new ArrayList<>();

		// Decoded as UTF-8, which also carries the checklist marks read by setTextAsSections.
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
		String line;

		Entry entry = null;
		int contentSeparatorCount = 0;
		String title = "";
		String text = "";
		String meta = "";
		String prefsBuffer = "";

		boolean prefsExpected = false;

		while((line = in.readLine()) != null){
			// Blank lines are dropped only outside a note; inside one they stay part of the title
			// or text.
			if (line.length() == 0 && entry == null){
				// skip empty lines before entry
				continue;
			}

			if (line.equals(PREFS_SEPARATOR)){
				prefsExpected = true;
				continue;
			} else if (prefsExpected){
				// Lines are joined without newlines. They still fall through to the note parsing
				// below.
				prefsBuffer += line;
			}

			// The first '=' line opens a note and the next one closes it: title, dash line, text,
			// dash line, metadata. A note with no closing '=' line is not added.
			if (line.equals(NOTE_SEPARATOR)){
				if (entry == null) {

					entry = new Entry();

				} else {
					// Index 0 is not read. Indices 1 to 6 are required, and a missing one aborts
					// the whole restore. Indices 7 to 9 are optional: for [0,3,1,c,m,0,0], order
					// is 3, category 1, the remind base falls back to remindMillis, the repeat
					// mode is 0 and the uuid keeps the Entry default.
					JSONArray metadata = new JSONArray(meta);

					// extract meta data
					entry.order = metadata.getInt(1);
					entry.categoryNum = metadata.getInt(2);
					entry.createdMillis = metadata.getLong(3);
					entry.lastModifiedMillis = metadata.getLong(4);
					entry.remindMillis = metadata.getLong(5);
					entry.flags = new FlagsWrapper(metadata.getLong(6));
					entry.remindBaseMillis = metadata.optLong(7, entry.remindMillis);
					entry.remindRepeatMode = metadata.optInt(8);
					entry.uuid = metadata.optString(9, entry.uuid);

					if (entry.isInVault()){
						// Line breaks are removed to join the stored lines back into one encrypted
						// string.
						entry.encryptedTitle = title.replace("\n", "");
						entry.encryptedContent = text.replace("\n", "");

					} else {
						entry.title = title;
						setTextAsSections(entry, text);
					}

					entries.add(entry);

					// Clears the per-note state so the next '=' line starts a fresh note.
					entry = null;
					contentSeparatorCount = 0;
					title = "";
					text = "";
					meta = "";
				}
			} else if (line.equals(CONTENT_SEPARATOR)){
				contentSeparatorCount++;
			} else if (contentSeparatorCount == 0){
				// title, could be multiple lines
				if (title.length() > 0) {
					title += "\n";
				}
				title += line;
			} else if (contentSeparatorCount == 1){
				// text, could be multiple lines
				if (text.length() > 0) {
					text += "\n";
				}
				text += line;
			} else if (contentSeparatorCount == 2){
				// Only the last line after the second dash line is kept as metadata.
				meta = line;
			}
		}
		in.close();

		if (prefsBuffer.length() > 0){
			// Preferences, including the vault password in the legacy form, are restored before
			// the entries are written.
			restorePreferences(context, new JSONObject(prefsBuffer));
		}

		DBUtil db = DBUtil.getInstance(context);
		db.restoreEntries(entries);
	}

	/**
	 * For a checklist, a line starting with ◻ or ✓ begins a new item, and unmarked lines join the
	 * current item. The mark is dropped and decides checked. Example: "✓ milk\n◻ eggs\nlarge"
	 * gives checked "milk" and unchecked "eggs\nlarge". Other notes become one trimmed section.
	 */
	private static void setTextAsSections(Entry entry, String text) {
		entry.sections = new ArrayList<>();

		// checklist entries are split into one checkable section per item
		if (entry.isFlagSet(FlagsWrapper.FLAG_CHECKLIST)){
			int sectionPos = 0;
			String[] lines = text.split("\n");

			String sectionText = "";

			for (String l : lines){
				if (l.startsWith("\u25fb") || l.startsWith("\u2713")){
					// insert current section
					if (sectionText.length() > 0) {

						Entry.Section s = new Entry.Section();
						s.setCheckable(true);
						s.checked = sectionText.startsWith("\u2713");
						s.text = sectionText.substring(1).trim();

						// sectionPos equals the list size at this point, so each item is appended
						// in file order.
						entry.sections.add(sectionPos, s);
						sectionText = "";
						sectionPos++;
					}
				}
				if (sectionText.length() > 0){
					sectionText += "\n";
				}
				sectionText += l.trim();
			}

			if (sectionText.length() > 0) {
				Entry.Section s = new Entry.Section();
				s.setCheckable(true);
				s.checked = sectionText.startsWith("\u2713");
				s.text = sectionText.substring(1).trim();

				entry.sections.add(sectionPos, s);
			}

		} else {
			Entry.Section s = new Entry.Section();
			s.text = text.trim();
			entry.sections.add(0, s);
		}
	}

	private static void restorePreferences(Context context, JSONObject prefs) throws JSONException{
		// The presence of the version key decides the format. upgrade and the category reload run
		// after either branch.
		if (prefs.has("prefs_version_number")){
			PrefsSupport.restore(prefs);
		} else {
			// prev backups did not have a prefs version key.
			restorePreferencesFromLegacyFormat(context, prefs);
		}

		PrefsSupport.upgrade(context);
		CategorySupport.loadCategories(context);
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	// keys to metadata of  previous versions! to be used for legacy backup format.
	private static final String LEGACY_META_PWD = "pwd";
	private static final String LEGACY_META_CATEGORY_NAMES = "category_names";
	private static final String LEGACY_META_DEFAULT_CHECKED_TO_BOTTOM = "default_checked_to_bottom";
	private static final String LEGACY_META_DEFAULT_LARGE_TEXT= "default_large_text";

	private static void restorePreferencesFromLegacyFormat(Context context, JSONObject metaData) throws JSONException {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = prefs.edit();

		// A missing or null "pwd" means the backup had no vault, so any current password is
		// cleared.
		if (metaData.has(LEGACY_META_PWD) && !metaData.isNull(LEGACY_META_PWD)) {
			// Stored as hash|salt; a value without a pipe makes it throw.
			CryptoUtils.setPasswordHashAndSalt(context, metaData.getString(LEGACY_META_PWD));
		} else {
			// this was a backup without vault
			CryptoUtils.clearPassword();
		}

		// Each flag is written only when the backup has its key; a non-boolean value becomes
		// false.
		if (metaData.has(LEGACY_META_DEFAULT_CHECKED_TO_BOTTOM)) {
			ed.putBoolean(PrefsSupport.LEGACY_PREFS_DEFAULT_CHECKED_TO_BOTTOM,
					metaData.optBoolean(LEGACY_META_DEFAULT_CHECKED_TO_BOTTOM, false));
		}

		if (metaData.has(LEGACY_META_DEFAULT_LARGE_TEXT)) {
			ed.putBoolean(PrefsSupport.LEGACY_PREFS_DEFAULT_LARGE_TEXT,
					metaData.optBoolean(LEGACY_META_DEFAULT_LARGE_TEXT, false));
		}

		if (metaData.has(LEGACY_META_CATEGORY_NAMES)) {
			JSONArray arr = metaData.getJSONArray(LEGACY_META_CATEGORY_NAMES);
			// Names map to numbered keys by position: ["Work","Home"] becomes pref_category_0=Work
			// and pref_category_1=Home.
			for (int i = 0; i < arr.length(); i++) {
				String key = "pref_category_" + i;
				String catName = arr.getString(i);
				ed.putString(key, catName);
			}
		}

		// Leaves the stored prefs without a version number before PrefsSupport.upgrade runs.
		ed.remove("prefs_version_number");

		// apply() updates the in-memory prefs at once, so the following upgrade and category
		// reload see these values.
		ed.apply();
	}

}
