/*
 * Creates and restores note backups. backup() picks a timestamped name in the backup directory,
 * and createBackup() zips one pretty-printed JSON document together with the existing attachment
 * files. The JSON holds the DBUtil entries, the PrefsSupport prefs, a timestamp and a version.
 * restore() turns a file or content Uri into a local file and then takes the zip path or the
 * legacy text path, chosen by file suffix. restoreFromZipFile() clears reminders, pins and
 * attachments, replays the JSON and the attachments, and then schedules and pins again. A private
 * preferences file records when data last changed: dataChanged() sets it, and a finished backup or
 * restore resets it to zero.
 */
package panama.android.notes.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.CompressionLevel;
import net.lingala.zip4j.model.enums.CompressionMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.App;
import panama.android.notes.R;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;

/*
 * backup/restore is done using a zip-encoded file
 *     contains a json file with all entries and preferences and encoded files of all attachments
 */

public class BackupSupport {

	private static final String TAG = BackupSupport.class.getSimpleName();

	public static final String BACKUP_AUTO_SUFFIX = ".auto.mxbk";
	public static final String BACKUP_MANUAL_SUFFIX = ".mxbk";

	public static final String LEGACY_AUTO_BACKUP_SUFFIX = ".auto.txt";
	public static final String LEGACY_MANUAL_BACKUP_SUFFIX = ".txt";

	/**
	 * Backup names are this pattern plus a suffix, for example 2020-01-31-235959.auto.mxbk, and
	 * isBackupFile parses the part before the suffix with it.
	 */
	@SuppressLint("SimpleDateFormat")
	private static final SimpleDateFormat DF = new SimpleDateFormat("yyyy-MM-dd-HHmmss");

	/**
	 * Accepts existing, readable files whose name has any of the four suffixes after a parsable
	 * timestamp.
	 */
	public static FileFilter sBackupFileFilter = new FileFilter(){
		@Override
		public boolean accept(File pathname) {
			return (pathname.exists() && pathname.canRead() &&
					isAnyBackupFile (pathname.getName()));
		}};

	/**
	 * Like sBackupFileFilter, but only automatic backups, in both the zip and the legacy text
	 * form.
	 */
	public static FileFilter sAutoBackupFileFilter = new FileFilter(){
		@Override
		public boolean accept(File pathname) {
			return (pathname.exists() && pathname.canRead() &&
					isBackupFile(pathname.getName(), BACKUP_AUTO_SUFFIX, LEGACY_AUTO_BACKUP_SUFFIX)
			);
		}
	};

	public static Comparator<File> sFileDateComparator = new Comparator<File>(){
		public int compare(File lhs, File rhs) {
			// Sorts newest first. signum keeps the sign of the long difference, whereas casting a
			// gap of, say, 3,000,000,000 ms straight to int would wrap and flip the order.
			return (int) Math.signum (rhs.lastModified() - lhs.lastModified());
		}
	};

	/**
	 * 86,400,000 ms; being long, the 30-day product below (2,592,000,000) is computed without int
	 * overflow.
	 */
	private static final long MILLIS_PER_DAY = 1000 * 60 * 60 * 24;
	private static final long SEND_BACKUP_REMINDER_INTERVAL_MILLIS = 30 * MILLIS_PER_DAY;

	private static final String LOCAL_BACKUP_PREFS_FILE_NAME = "LocalBackupPrefs";
	private static final String LAST_DATA_CHANGED_MILLIS = "dataChangedMillis";

	public static void dataChanged(){
		SharedPreferences prefs = getBackupPrefs();

		SharedPreferences.Editor editor = prefs.edit();
		// commit() writes synchronously, so the time is stored by the time this returns.
		editor.putLong(LAST_DATA_CHANGED_MILLIS, System.currentTimeMillis());
		editor.commit();
	}

	public static long getDataChangedMillis(){
		// Zero means no change recorded since the last backup or restore, or never.
		return getBackupPrefs().getLong(LAST_DATA_CHANGED_MILLIS, 0);
	}

	private static void resetBackupPrefs(){
		SharedPreferences prefs = getBackupPrefs();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(LAST_DATA_CHANGED_MILLIS, 0);
		// Unlike dataChanged, apply() stores asynchronously, though later reads in this process
		// already see zero.
		editor.apply();
	}

	/**
	 * Strips the first listed suffix the name ends with and accepts the name when DF can parse the
	 * rest. A null name or no matching suffix gives false. parse reads from the start of the text
	 * and need not consume all of it.
	 */
	public static boolean isBackupFile(String fileName, String ... allowedExtensions) {
		boolean isBackupFile = false;
		if (fileName != null) {
			boolean extensionOK = false;
			for (String s : allowedExtensions) {
				extensionOK = fileName.endsWith(s);
				if (extensionOK) {
					// The name ends with s, so lastIndexOf finds that trailing copy and only the
					// suffix is cut off.
					fileName = fileName.substring(0, fileName.lastIndexOf(s));
					break;
				}
			}
			if (extensionOK) {
				try {
					DF.parse(fileName);
					isBackupFile = true;
				} catch (ParseException ignored) { }
			}
		}
		return isBackupFile;
	}

	public static boolean isAnyBackupFile(String fileName){
		return isBackupFile(fileName,
				LEGACY_AUTO_BACKUP_SUFFIX, LEGACY_MANUAL_BACKUP_SUFFIX,
				BACKUP_AUTO_SUFFIX, BACKUP_MANUAL_SUFFIX
		);
	}

	/**
	 * Builds a plain-text dump of a backup. A legacy file is returned as is; for a zip, each entry
	 * becomes its title, a blank line, its text and a dashed separator. Returns null for a name
	 * that matches no backup pattern, a zip without a .json entry, or any exception.
	 */
	public static String extractText(File file) {
		try {
			if (isBackupFile(file.getName(), LEGACY_AUTO_BACKUP_SUFFIX, LEGACY_MANUAL_BACKUP_SUFFIX)){
				return FileUtils.toString(new FileInputStream(file));
			} else if (isBackupFile(file.getName(), BACKUP_AUTO_SUFFIX, BACKUP_MANUAL_SUFFIX)){
				ZipFile zipFile = new ZipFile(file);
				List fileHeaderList = zipFile.getFileHeaders();

				JSONObject json = null;
				// extract the json file, add all entries to output
				for (int i = 0; i < fileHeaderList.size(); i++) {
					FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
					// Only the first .json entry is read; createBackup writes exactly one.
					if (fileHeader.getFileName().endsWith(".json")){
						json = new JSONObject(FileUtils.toString(zipFile.getInputStream(fileHeader)));
						break;
					}
				}
				if (json == null){
					return null;
				}
				StringBuilder sb = new StringBuilder();
				JSONArray jsonEntries = json.getJSONArray("entries");
				for (int i = 0; i < jsonEntries.length(); i++) {
					try {
						// A malformed entry is logged and skipped; the other entries still appear
						// in the output.
						Entry entry = new Entry(jsonEntries.getJSONObject(i));
						if (!TextUtils.isEmpty(entry.title)) {
							sb.append(entry.title);
							sb.append("\n\n");
						}
						String text = entry.getPlainText();
						if (text == null) {
							text = "";
						}
						sb.append(text);

						sb.append("\n\n").append("------------------------------------------------------------").append("\n\n");
					} catch (JSONException e){
						Log.e(TAG, e.getMessage(), e);
					}
				}
				return sb.toString();
			}
		} catch (Exception e){
			// Every failure, including unreadable zips and a missing "entries" array, ends here
			// and yields null.
			Log.d(TAG, e.getMessage(), e);
		}
		return null;
	}

	/**
	 * Writes the JSON to a temporary file in the cache directory first, then zips it together with
	 * the attachments. The temporary file is deleted even when zipping throws.
	 */
	public static void createBackup(Context context, File destination) throws Exception{
		if (destination.exists()){
			// Removed first so the archive starts empty rather than having files added to an older
			// zip at that path.
			destination.delete();
		}

		JSONArray entries = DBUtil.backup(context);

		// the json file containing metadata (prefs, categories) and entries
		JSONObject backup = new JSONObject();
		backup.put("timestamp", System.currentTimeMillis());
		backup.put("version", 6);
		backup.put("entries", entries);
		// Prefs travel in the same document, so restoreFromZipFile restores entries and
		// preferences from this one file.
		backup.put("prefs", PrefsSupport.backup(context));

		// The .json ending is what extractText and restoreFromZipFile look for to find this
		// document inside the zip.
		File backupFile = File.createTempFile("backup", ".json", context.getCacheDir());

		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(backupFile), "UTF-8");
			out.write(backup.toString(4));
		} finally {
			if (out != null) {
				out.close();
			}
		}

		try {
			ZipFile zipFile = new ZipFile(destination);
			ArrayList<File> files = new ArrayList<>();
			files.add(backupFile);
			// Only attachments that still exist on disk are added; missing ones are skipped
			// without error.
			files.addAll(getAttachments(context, entries));
			ZipParameters parameters = new ZipParameters();

			// set compression method to deflate compression
			parameters.setCompressionMethod(CompressionMethod.DEFLATE);
			// set compression level of the deflate compression
			parameters.setCompressionLevel(CompressionLevel.MAXIMUM);

			zipFile.addFiles(files, parameters);
		} finally {
			backupFile.delete();
		}
	}

	public static File backup(Context context, boolean automatic) throws Exception{
		App.trackEvent(TAG, "sys", "backup", automatic ? "automatic" : "manual");

		// Fails with the localized "not mounted" message before anything is written.
		if (!ExternalStorageSupport.isSdMounted(true)){
			throw new Exception(context.getString(R.string.general_sd_not_mounted_dialog_message));
		}

		File dir = ExternalStorageSupport.getBackupDirectory();
		Date now = new Date();
		// Example: an automatic backup at 23:59:59 on 31 Jan 2020 is named
		// 2020-01-31-235959.auto.mxbk.
		String filename = DF.format(now) + (automatic ? BACKUP_AUTO_SUFFIX : BACKUP_MANUAL_SUFFIX);

		File file = new File(dir, filename);

		// The vault is locked before the database is read for the backup.
		CryptoUtils.lockVaultImmediately();

		createBackup(context, file);

		// Tell the media scanner about the new file so that it is immediately available to the user.
		MediaScannerConnection.scanFile(context, new String[] {file.getAbsolutePath()}, null, null);

		// Runs only after the zip was written and the scan requested, so a failed backup keeps the
		// recorded change time.
		resetBackupPrefs();

		return file;
	}

	/**
	 * A file: Uri is read in place. A content: Uri is first copied to a cache file, which is
	 * always deleted afterwards. Any other scheme fails with "no backup file".
	 */
	public static void restore(Context context, Uri data) throws Exception {

		File tmpFile = null;

		try {
			File backupFile = null;
			if ("file".equals(data.getScheme())) {
				backupFile = new File(data.getPath());
			} else if ("content".equals(data.getScheme())) {
				// content resolvers enforce random extensions on their files,
				// we have to keep the original extension so we can check below
				// if it is in text or zip format.
				String fileName = FileUtils.getFileName(context, data);
				// Only the last dot segment is kept, so "notes.auto.mxbk" gives ".mxbk". Both zip
				// suffixes take the same restore path, so this is enough.
				String suffix = fileName.substring(fileName.lastIndexOf("."));

				tmpFile = File.createTempFile("restore", suffix, context.getCacheDir());

				try (InputStream is = context.getContentResolver().openInputStream(data);
					 FileOutputStream out = new FileOutputStream(tmpFile)) {
					FileUtils.copy(is, out);
				}
				backupFile = tmpFile;
			}

			if (backupFile == null) {
				throw new Exception("no backup file");
			} else if (backupFile.getName().endsWith(BACKUP_AUTO_SUFFIX) || backupFile.getName().endsWith(BACKUP_MANUAL_SUFFIX)){
				restoreFromZipFile(context, backupFile);
			} else if (backupFile.getName().endsWith(LEGACY_AUTO_BACKUP_SUFFIX) || backupFile.getName().endsWith(LEGACY_MANUAL_BACKUP_SUFFIX)) {
				BackupSupportLegacy.restoreFromTextFile(context, backupFile);
			} else {
				throw new Exception("not a backup file: " + backupFile.getName());
			}

			// Reached only when the restore did not throw.
			resetBackupPrefs();
		} finally {
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
	}

	/**
	 * Every entry must carry an "attachments" array of names, or a JSONException aborts the
	 * backup. Names that findAttachment cannot resolve to an existing file are left out.
	 */
	private static List<File> getAttachments(Context context, JSONArray entries) throws JSONException {
		List<File> files = new ArrayList<>();
		for (int i=0;i<entries.length(); i++){
			JSONArray arrAttachments = entries.getJSONObject(i).getJSONArray("attachments");
			for (int j=0;j<arrAttachments.length(); j++){
				String name = arrAttachments.getString(j);
				File f = AttachmentSupport.findAttachment(context, name);
				if (f != null && f.exists()) {
					files.add(f);
				}
			}
		}
		return files;
	}

	private static void restoreFromZipFile(Context context, File file) throws Exception {
		App.trackEvent(TAG, "sys", "restore-zipfile", "");

		// The old data is removed before the zip is read, so a zip that fails partway leaves the
		// app without the cleared reminders, pins and attachments.
		DBUtil db = DBUtil.getInstance(context);
		ReminderUtils reminderUtils = ((App) context.getApplicationContext()).reminderUtils.get();

		ZipFile zipFile = new ZipFile(file);
		List fileHeaderList = zipFile.getFileHeaders();

		// cancel all reminders before deleting all entries
		List<Entry> entries = db.getEntriesWithReminder();
		for (Entry e : entries) {
			reminderUtils.removeReminder(e);
		}
		entries = db.getEntriesPinnedToStatusBar();
		for (Entry e : entries) {
			reminderUtils.unpinEntry(e);
		}

		// clear all the attachments
		AttachmentSupport.deleteUnusedAttachments(context, 0, new HashSet<String>());

		// extract all files, restore entries and prefs
		for (int i = 0; i < fileHeaderList.size(); i++) {
			FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
			// The JSON document restores both entries and preferences; every other zip entry is
			// written out as an attachment under its plain file name.
			if (fileHeader.getFileName().endsWith(".json")){
				JSONObject backup = new JSONObject(FileUtils.toString(zipFile.getInputStream(fileHeader)));
				restoreEntries(context, backup.getJSONArray("entries"));
				restorePreferences(context, backup.getJSONObject("prefs"));
			} else {
				String attachmentName = toAttachmentName(fileHeader.getFileName());
				if (attachmentName != null) {
					AttachmentSupport.createAttachment(context, attachmentName, zipFile.getInputStream(fileHeader));
				}
			}
		}

		// schedule alarms and status bar notifications again after restoring
		for (Entry e : db.getEntriesWithReminder()){
			reminderUtils.scheduleReminder(context, e);
		}
		for (Entry e : db.getEntriesPinnedToStatusBar()){
			// Reads the restored database again, so reminders and pins follow the backup, not the
			// data that was replaced.
			reminderUtils.pinEntry(e);
		}
	}

	// attachments are stored at the root of the zip file, only the plain file name is used
	private static String toAttachmentName(String entryName) {
		// Examples: "a\\b\\c.jpg" and "../c.jpg" both give "c.jpg", while "", "." and ".." give
		// null and the entry is skipped.
		if (entryName == null) {
			return null;
		}
		String name = new File(entryName.replace('\\', '/')).getName();
		if (name.length() == 0 || ".".equals(name) || "..".equals(name)) {
			return null;
		}
		return name;
	}

	/**
	 * Malformed entries are logged and dropped, and the rest go to DBUtil in a single
	 * restoreEntries call.
	 */
	private static void restoreEntries(Context context, JSONArray jsonEntries) {
		DBUtil db = DBUtil.getInstance(context);

		List<Entry> entries = new ArrayList<>();
		for (int i = 0; i < jsonEntries.length(); i++) {
			try {
				Entry entry = new Entry(jsonEntries.getJSONObject(i));
				entries.add(entry);
			} catch (JSONException e){
				Log.e(TAG, e.getMessage(), e);
			}
		}
		db.restoreEntries(entries);
	}

	public static void restorePreferences(Context context, JSONObject prefs) throws JSONException{
		PrefsSupport.restore(prefs);
		// Categories are cached by CategorySupport, so they are reloaded from the prefs just
		// restored.
		CategorySupport.loadCategories(context);
	}

	private static SharedPreferences getBackupPrefs(){
		// Uses the application context, which is why the change-tracking methods need no Context
		// argument.
		return App.Companion.getAppContext().getSharedPreferences(
				LOCAL_BACKUP_PREFS_FILE_NAME, Context.MODE_PRIVATE);
	}

}
