/*
 * Writes all notes to a plain-text UTF-8 file under memorix/backups on external storage, and reads
 * the newest such file back. backup emits normal, trash and vault entries in that order through
 * writeEntries, then appends a global block from writeGlobalMetaData. restore parses the same
 * layout line by line, rebuilds Entry objects, restores the stored password hash and salt if
 * present, and hands the entries to DBUtil.restoreEntries. The separator constants are shared by
 * both sides and must stay identical for existing files to remain readable.
 */
package panama.android.notes.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import panama.android.notes.R;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.EntriesFilter;
import panama.android.notes.model.Entry;

/**
 * The back up and restore of the note entries in the custom memorix format,
 * used to export and import notes from and to the sdcard.
 * 
 */
public class LocalBackup {

    /**
     * Names backup files with a year-month-day-hourminutesecond stamp. Two backups within the same
     * second get the same name, and the second one overwrites the first.
     */
    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat DF = new SimpleDateFormat(
            "yyyy-MM-dd-HHmmss");
    /**
     * Lines are written with CRLF endings. On restore, readLine accepts and strips them, so the
     * parser sees bare lines.
     */
    private static final String NEWLINE = "\r\n";
    /**
     * Each note is framed by this line above and below. restore compares whole lines against this
     * and the other separators.
     */
    private static final String NOTE_SEPARATOR = "============================================================";
    private static final String CONTENT_SEPARATOR = "------------------------------------------------------------";
    /**
     * Marks the start of the trailing global JSON block, which comes after all notes.
     */
    private static final String GLOBAL_META_SEPARATOR = "||||||||||||||||||||||||||||||||||||||||||||||||||||||||||||";

    private static final String META_PWD = "pwd";

    /**
     * Static filters configured once in the block below. Which entries the state numbers select is
     * decided by EntriesFilter and DBUtil.
     */
    public static EntriesFilter ALL_NORMAL_ENTRIES = new EntriesFilter();
    public static EntriesFilter ALL_VAULT_ENTRIES = new EntriesFilter();
    public static EntriesFilter ALL_TRASH_ENTRIES = new EntriesFilter();

    static {
        ALL_NORMAL_ENTRIES.setState(2);
        ALL_VAULT_ENTRIES.setState(3);
        ALL_TRASH_ENTRIES.setState(1);
    }

    /**
     * Back up the entries to the sdcard. Throws an Exception if the sdcard is
     * not mounted.
     * 
     * @param context
     * @return the name of the created backup file
     * @throws Exception 
     */
    public static String backup(Context context) throws Exception {
        String state = Environment.getExternalStorageState();
        // Writing requires MEDIA_MOUNTED, so read-only storage is rejected here, although restore
        // accepts it.
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            // cannot write because sdcard not mounted
            throw new Exception(
                    context.getString(R.string.msg_dialog_sd_not_mounted));
        }

        // ensure backups directory exists
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath(),
                "memorix/backups");
        // The result of mkdirs is ignored. If the directory cannot be created, the
        // FileOutputStream below throws and the exception reaches the caller.
        dir.mkdirs();

        // create backup file
        String filename = DF
                .format(new Date()) + ".txt";
        File file = new File(dir, filename);
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file), "UTF-8"));
        
        // The writer is closed even when a database or write call throws, in which case a partial
        // file stays on the storage.
        try {
            DBUtil db = new DBUtil(context);
            writeEntries(out, db.getEntries(ALL_NORMAL_ENTRIES));
            writeEntries(out, db.getEntries(ALL_TRASH_ENTRIES));
            writeEntries(out, db.getEntries(ALL_VAULT_ENTRIES));
            writeGlobalMetaData(context, out);
        } finally {
            out.close();
        }
        // let the media scanner pick up the new file
        MediaScannerConnection.scanFile(context,
                new String[] { file.getAbsolutePath() }, null, null);
        return filename;
    }

    /**
     * Each note becomes: separator, title, content separator, text, content separator, one
     * metadata line, separator, blank line. Vault entries are written as their stored encrypted
     * strings. Other entries have each \n turned into CRLF, so every text line becomes one file
     * line.
     */
    private static void writeEntries(Writer out, List<Entry> entries) throws Exception {
        for (Entry e : entries) {
            out.write(NOTE_SEPARATOR);
            out.write(NEWLINE);
            if (e.isInVault()) {
                out.write(e.encryptedTitle);
            } else {
                out.write(e.title.replaceAll("\n", NEWLINE));
            }
            out.write(NEWLINE);
            out.write(CONTENT_SEPARATOR);
            out.write(NEWLINE);
            if (e.isInVault()) {
                out.write(e.encryptedContent);
            } else {
                out.write(e.getPlainText().replaceAll("\n", NEWLINE));
            }
            out.write(NEWLINE);
            out.write(CONTENT_SEPARATOR);
            out.write(NEWLINE);
            // The metadata must fit on one line, because restore keeps only the last line after
            // the second content separator.
            out.write(e.getBackupMetaData().toString());
            out.write(NEWLINE);
            out.write(NOTE_SEPARATOR);
            out.write(NEWLINE);
            out.write(NEWLINE);
        }
    }

    /**
     * The separator is always written, but the pwd JSON follows only when CryptoUtils reports a
     * password.
     */
    private static void writeGlobalMetaData(Context context, Writer out) throws Exception {
        out.write(GLOBAL_META_SEPARATOR);
        out.write(NEWLINE);
        JSONObject jsonObject = new JSONObject();
        if (CryptoUtils.isPasswordSet(context)) {
            jsonObject.put(META_PWD, CryptoUtils.getPasswordHashAndSalt(context));
            out.write(jsonObject.toString());
        }
    }

    /**
     * Restores the entries from the sdcard. Throws an Exception if the sdcard
     * is not mounted or no backups were found.
     * 
     * @param context
     * @throws Exception
     */
    public static void restore(Context context) throws Exception {
        String state = Environment.getExternalStorageState();
        // Unlike backup, reading also works on read-only mounted storage.
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // cannot read because sdcard not mounted
            throw new Exception(
                    context.getString(R.string.msg_dialog_sd_not_mounted));
        }

        // ensure backups directory exists
        File sdCard = Environment.getExternalStorageDirectory();
        File dir = new File(sdCard.getAbsolutePath(),
                "memorix/backups");
        dir.mkdirs();
        File[] files = dir.listFiles();
        // listFiles returns null when the directory is missing or unreadable. That case and an
        // empty directory both end in the no-backup message.
        if (files == null || files.length == 0) {
            // cannot read because no files found
            throw new Exception(
                    context.getString(R.string.msg_dialog_sd_no_backup_found));
        }
        // get the newest backup file
        File newestFile = null;
        // Picks the file with the latest modification time, whatever its name. On equal times, the
        // one listed first wins because the comparison is strict.
        for (File f : files) {
            if (newestFile == null
                    || newestFile.lastModified() < f.lastModified()) {
                newestFile = f;
            }
        }
        // restore entries from file
        List<Entry> entries = new ArrayList<Entry>();
        BufferedReader in = new BufferedReader(new InputStreamReader(
                new FileInputStream(newestFile), "UTF-8"));
        String line = null;
        // Parser state: current is non-null between a note's opening and closing separator.
        // contentSeparatorCount says whether lines belong to the title (0), the text (1) or the
        // metadata (2). globalMetaInfo turns on for the rest of the file once the global separator
        // is seen.
        Entry current = null;
        int contentSeparatorCount = 0;
        boolean globalMetaInfo = false;
        String title = "";
        String text = "";
        String meta = "";
        String globalMeta = "";
        while ((line = in.readLine()) != null) {
            // Blank lines between notes, such as the one written after each closing separator, are
            // skipped. Inside a note they are kept as empty text lines.
            if (line.length() == 0 && (current == null)) {
                continue;
            }
            if (line.equals(GLOBAL_META_SEPARATOR)) {
                globalMetaInfo = true;
                continue;
            }
            if (globalMetaInfo) {
                // Global lines are concatenated without newlines, so the JSON object is parsed
                // from the joined text.
                globalMeta += line;
            }
            if (line.equals(NOTE_SEPARATOR)) {
                if (current == null) {
                    // start
                    current = new Entry();
                } else {
                    // end
                    current.setRestoreMetaData(new JSONArray(meta));
                    if (current.isInVault()) {
                        // title and text are encrypted, save as is
                        current.encryptedTitle = title.replace("\n", "");
                        // special newline handling
                        current.encryptedContent = text.replace("\n", "");
                    } else {
                        // title and text not encrypted
                        current.title = title;
                        // - reassemble multiline text into array of sections
                        setTextAsSections(current, text);
                    }
                    // After storing, all per-note state is reset so that the next opening
                    // separator starts clean.
                    entries.add(current);
                    current = null;
                    contentSeparatorCount = 0;
                    title = "";
                    text = "";
                    meta = "";
                }
                continue;
            }
            if (line.equals(CONTENT_SEPARATOR)) {
                contentSeparatorCount++;
                continue;
            }
            // Title and text lines are joined with \n, undoing the CRLF split. For metadata, each
            // new line overwrites the last, so only the final one counts.
            if (contentSeparatorCount == 0) {
                // title
                if (title.length() > 0) {
                    title += "\n";
                }
                title += line;
            } else if (contentSeparatorCount == 1) {
                // text
                if (text.length() > 0) {
                    text += "\n";
                }
                text += line;
            } else if (contentSeparatorCount == 2) {
                // meta
                meta = line;
            }
        }
        in.close();
        
        // An empty global block, as written when no password was set, leaves the stored password
        // unchanged.
        if (globalMeta.length() > 0) {
            JSONObject restoredMeta = new JSONObject(globalMeta);
            if (restoredMeta.has(META_PWD)) {
                CryptoUtils.setPasswordHashAndSalt(context, restoredMeta.getString(META_PWD));
            }
        }
        
        // Any parse exception earlier in this method reaches the caller before the database is
        // touched.
        new DBUtil(context).restoreEntries(entries);
    }

    /**
     * Set text as sections, that is put each row as a Section into the Entry, 
     * and recognize checklists.
     * @param entry
     * @param text
     */
    private static void setTextAsSections(Entry entry, String text) {
        entry.purgeSections(0);
        // Entries without flag 4 get the whole trimmed text as one section. With flag 4, each line
        // starting with the checkbox or checked character opens a new checkable item.
        if (!entry.isFlagSet(4L)) {
            // no checklist: put everything into first section
            Entry.Section s = new Entry.Section();
            s.text = text.trim();
            entry.insertSection(0, s);
            return;
        }
        // put each line into a section, which is a checklist item if prefixed
        // with checkbox (normal) char or checked char
        String[] lines = text.split("\n");
        String sectionText = "";
        int sectionPos = 0;
        for (String l : lines) {
            if (l.startsWith("\u25fb") || l.startsWith("\u2713")) {
                // The item collected so far is stored when the next prefixed line arrives, and
                // sectionPos keeps the items in file order.
                if (sectionText.length() > 0) {
                    Entry.Section s = new Entry.Section();
                    s.checkable = true;
                    s.checked = sectionText.startsWith("\u2713");
                    // cut away prefix + whitespace; an empty item is just the prefix
                    s.text = sectionText.length() > 2 ? sectionText.substring(2) : "";
                    entry.insertSection(sectionPos, s);
                    sectionText = "";
                    sectionPos++;
                }
            }
            if (sectionText.length() > 0)
                sectionText += "\n";
            sectionText += l.trim();
        }
        // The last item is stored after the loop, with the same prefix handling.
        if (sectionText.length() > 0) {
            Entry.Section s = new Entry.Section();
            s.checkable = true;
            s.checked = sectionText.startsWith("\u2713");
            if (sectionText.length() > 2)
                s.text = sectionText.substring(2);
            else
                s.text = "";
            entry.insertSection(sectionPos, s);
        }
    }

}
