/*
 * Builds one HTML page from the notes that match a filter and packs it into a zip in the app's
 * exports folder, together with the image files those notes reference. exportNotes runs on the IO
 * dispatcher. It writes the page head with one CSS rule per category, then calls export once per
 * entry to write that note's markup and collects each entry's attachment names. It then zips the
 * page and whichever attachment files still exist. The page links to attachments under
 * ATTACHMENT_FOLDER, which is also their folder inside the zip, so the relative links resolve once
 * the archive is extracted.
 */
package panama.android.notes.support

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import panama.android.notes.R
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository

@Singleton
class HtmlExporter @Inject constructor(
        private val context: Context,
        private val entryRepository: EntryRepository,
        private val attachmentManager: AttachmentManager,
        private val categoryRepository: CategoryRepository) {

    /**
     * Returns the zip file. The page file is removed in the finally block whether or not zipping
     * succeeds, so only the archive is left in the exports folder.
     */
    suspend fun exportNotes(filter: EntriesFilter): File = withContext(Dispatchers.IO) {
        // Holds attachment names from every exported entry, duplicates included, for the zip step.
        val attachments: MutableList<String> = mutableListOf()
        val exportDir = File(context.filesDir, "exports")
        exportDir.mkdirs()

        val notesFile = File(exportDir, "index.html")

        notesFile.delete()

        // sentinel so the first entry always starts a category heading
        var lastCategoryNum = -13
        OutputStreamWriter(FileOutputStream(notesFile), "UTF-8").use { osw ->
            osw.write("<!DOCTYPE html>\n<html>\n")
            osw.write("<head>\n")
            osw.write("<title>Memorix Notes</title>\n")
            osw.write("<style>\n")
            osw.write("body {font-family:sans-serif}\n")
            osw.write(".title {font-weight:bold}\n")
            osw.write(".note {border: solid 1px #ccc; border-radius: 10px; padding: 10px; margin-bottom:15px;}\n")
            osw.write(".nochecklist ul {padding: 0; list-style:none}\n")
            osw.write(".checklist li.unchecked {list-style-type:'\u25FB';padding-left:1em;margin-left:-1em;}\n")
            osw.write(".checklist li.checked {list-style-type:'\u2713';padding-left:1em;margin-left:-1em;opacity:0.5;text-decoration:line-through;}\n")
            osw.write(".attachments img {margin-right:1em; height:7em}\n")
            osw.write(".lastmodified {margin-top:1em; font-size:75%; opacity:0.5; text-align:right}")

            // Writes one rule per category. For example, num 3 with color 0xFF2196F3 and not dark
            // gives .category-3 {background: rgb(33,150,243); color: black}, which export picks up
            // through the note div's category-N class.
            categoryRepository.getAll().forEach {
                val style = if (it.isDarkColor) "white" else "black"
                osw.write(String.format(".category-%d {background: rgb(%d,%d,%d); color: %s}\n",
                        it.num,
                        Color.red(it.color),
                        Color.green(it.color),
                        Color.blue(it.color),
                        style))
            }

            osw.write("</style>\n")
            osw.write("</head>\n")
            osw.write("<body>\n")

            osw.write("<h1>" + TextUtils.htmlEncode(getHeadline(filter)) + "</h1>")

            // A heading appears whenever the category number changes between consecutive entries.
            // If a category's notes are not adjacent in the repository's order, that category gets
            // more than one heading.
            for (entry in entryRepository.get(filter)) {
                if (filter.isGroupByCategory && entry.categoryNum != lastCategoryNum) {
                    lastCategoryNum = entry.categoryNum
                    osw.write("<h2>" + TextUtils.htmlEncode(categoryRepository.getCategoryOrDefault(lastCategoryNum).title) + "</h2>")
                }
                export(osw, entry)
                attachments += entry.attachments
            }

            osw.write("</body>\n")
            osw.write("</html>")
        }

        val zipFile = File(exportDir, "memorix-notes.zip")
        zipFile.delete()
        try {
            // The page goes in at the archive root. Setting rootFolderNameInZip on the same
            // parameters only after that puts the attachments under ATTACHMENT_FOLDER, matching
            // the paths export writes.
            ZipFile(zipFile).also { zipFile ->
                val zipParams = ZipParameters().apply {
                    compressionMethod = CompressionMethod.DEFLATE
                    compressionLevel = CompressionLevel.MAXIMUM
                }
                zipFile.addFile(notesFile, zipParams)
                val attachmentFiles = getAttachmentFiles(attachments)
                if (attachmentFiles.isNotEmpty()) {
                    zipParams.rootFolderNameInZip = ATTACHMENT_FOLDER
                    zipFile.addFiles(attachmentFiles, zipParams)
                }
            }
        } finally {
            notesFile.delete()
        }

        zipFile
    }

    /**
     * The first matching condition wins. A category filter (num >= 0) beats reminders-only, which
     * beats the trash, vault and archive states; anything else gets the all-notes label.
     */
    private fun getHeadline(filter: EntriesFilter): String {
        val label = if (filter.categoryNum >= 0) {
            categoryRepository.getCategoryOrDefault(filter.categoryNum).title
        }
        else if (filter.remindersOnly) {
             context.getString(R.string.nav_reminders_label)
        }
        else if (filter.state == EntriesFilter.STATE_TRASH) {
            context.getString(R.string.nav_trash_label)
        }
        else if (filter.state == EntriesFilter.STATE_VAULT) {
            context.getString(R.string.nav_vault_label)
        }
        else if (filter.state == EntriesFilter.STATE_ARCHIVE) {
            context.getString(R.string.nav_archive_label)
        }
        else {
            context.getString(R.string.nav_all_notes_label)
        }

        // The timestamp uses Date's default toString, which formats in the device's default time
        // zone.
        val date = Date()

        return "Memorix $label ($date)"
    }

    private fun getAttachmentFiles(attachments: MutableList<String>): List<File> {
        // Names the attachment manager cannot resolve, or whose files no longer exist, are dropped
        // without notice, so the zip may hold fewer images than the page links to.
        return attachments.mapNotNull { attachmentManager.findAttachment(it)?.takeIf { it.exists() } }
    }

    @Throws(IOException::class)
    private fun export(out: OutputStreamWriter, entry: Entry) {
        // The category-N class ties the note to its background rule in the head, and checklist or
        // nochecklist picks the list styling.
        out.write(String.format("<div class='note category-%d %s'>\n",
                entry.categoryNum, if (entry.flags.isCheckList) "checklist" else "nochecklist"))

        if (entry.title.isNotEmpty()) {
            out.write(String.format("<div class='title'>%s</div>\n",
                TextUtils.htmlEncode(entry.title).replace("\n", "<br />\n")))
        }

        if (entry.sections.isNotEmpty()) {
            out.write("<ul>\n")
            for (section in entry.sections) {
                // Text is HTML-encoded before newlines become br tags, so the inserted tags are
                // not escaped. A null text gives an empty item that still shows its check state.
                var text = section.text

                if (text != null) {
                    text =  TextUtils.htmlEncode(text).replace("\n", "<br />\n")
                }
                else {
                    text = ""
                }

                out.write(String.format("<li class='%s'>%s</li>\n",
                    if (section.checked) "checked" else "unchecked", text))
            }
            out.write("</ul>\n")
        }

        if (entry.attachments.isNotEmpty()) {
            out.write("<div class='attachments'>\n")
            for (attachment in entry.attachments) {
                // The same encoded name serves as both link and image source, a path relative to
                // the page inside the extracted zip.
                val encodedAttachment = TextUtils.htmlEncode(attachment)
                out.write("<a href='" + ATTACHMENT_FOLDER + encodedAttachment + "' target='_blank'><img src='" + ATTACHMENT_FOLDER + encodedAttachment + "' /></a>\n")
            }
            out.write("</div>\n")
        }

        out.write("<div class='lastmodified'>" + Date(entry.lastModifiedMillis) + "</div>\n")
        out.write("</div>\n\n")
    }

    companion object {
        /**
         * The trailing slash is needed because file names are appended directly to this value in
         * the HTML.
         */
        const val ATTACHMENT_FOLDER = "attachments/"
    }
}
