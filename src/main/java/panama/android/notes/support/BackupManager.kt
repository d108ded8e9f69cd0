/*
 * Creates and restores note backups as zip archives in a user-chosen storage-access folder, and
 * trims old automatic ones. createBackup has createBackupZipFile build a zip in the cache
 * directory and then copies it into the folder. That zip holds non-vault entries and prefs as
 * JSON, their attachments, and an AES-encrypted inner zip of vault entries whose password is the
 * MD5 hex of the outer JSON. restore copies a content URI to a temp file, and restoreFromZipFile
 * wipes current data before replaying the JSON, the attachments and the vault. Backups are
 * recognised and dated by parsing the first .json entry inside each file, and
 * performAutoBackupIfNecessary compares that date with the last-change time kept in Prefs.
 */
package panama.android.notes.support

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.DocumentsContract
import androidx.documentfile.provider.DocumentFile
import dagger.Lazy
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStreamWriter
import java.math.BigInteger
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.model.ZipParameters
import net.lingala.zip4j.model.enums.AesKeyStrength
import net.lingala.zip4j.model.enums.CompressionLevel
import net.lingala.zip4j.model.enums.CompressionMethod
import net.lingala.zip4j.model.enums.EncryptionMethod
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import panama.android.notes.R
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.Entry
import panama.android.notes.model.EntryRepository
import timber.log.Timber

/**
 * Holds no mutable state of its own: the folder URI, the last-change time and the preference
 * snapshot all live in Prefs, so every getter reads current values.
 */
@Singleton
class BackupManager @Inject constructor(
    private val context: Context,
    private val prefs: Prefs,
    private val categoryRepository: CategoryRepository,
    private val attachmentManager: AttachmentManager,
    private val vaultManager: VaultManager,
    private val entryRepository: EntryRepository,
    private val reminderUtils: ReminderUtils,
    private val appMigrator: Lazy<AppMigrator>
) {

    /**
     * Summary of one file in the backup folder. version stays null unless a .json entry with
     * "timestamp" and "version" was parsed, which is what isBackup tests; until then timestamp is
     * the document's last-modified time.
     */
    data class Backup(
        val uri: Uri? = null,
        val name: String? = null,
        val length: Long = 0,
        val timestamp: Long = 0,
        val version: Int? = null
    )

    /**
     * Returns the new document, or null when no folder is set or the file can't be created or
     * written; throws when storage isn't mounted. automatic only picks the name suffix, which
     * pruneAutobackupFiles later relies on.
     */
    suspend fun createBackup(automatic: Boolean): DocumentFile? {
        return withContext(Dispatchers.IO) {
            if (!StorageUtils.isSdMounted(true)) {
                throw Exception(context.getString(R.string.general_sd_not_mounted_dialog_message))
            }
            // Lock vault
            vaultManager.lockVaultImmediately()
            // Zip the backup
            val tmpFile = File.createTempFile("backup", null, context.cacheDir)
            try {
                createBackupZipFile(tmpFile)
                // DF is shared by the IO threads and SimpleDateFormat isn't thread-safe
                val fileName =
                    synchronized(DF) { DF.format(Date()) } + if (automatic) BACKUP_AUTO_SUFFIX else BACKUP_MANUAL_SUFFIX
                // The name is the yyyy-MM-dd-HHmmss timestamp plus ".auto.mxbk" or ".mxbk".
                // Returning null here still runs the finally block, so the temp zip is removed
                // either way.
                val backupFolder = backupFolder ?: return@withContext null

                val file = backupFolder.createFile("", fileName) ?: return@withContext null
                if (!file.canWrite()) return@withContext null

                context.contentResolver.openFileDescriptor(file.uri, "w")?.use { fd ->
                    FileOutputStream(fd.fileDescriptor).use { fos ->
                        FileInputStream(tmpFile).use { input ->
                            input.copyTo(fos)
                        }
                    }
                }
                return@withContext file
            } finally {
                // Deletion errors are swallowed so they can't replace the returned file or an
                // exception thrown by the try block.
                try {
                    tmpFile.delete()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    suspend fun restore(contentUri: Uri) {
        withContext(Dispatchers.IO) {
            require(contentUri.scheme == ContentResolver.SCHEME_CONTENT) { "content:// expected" }
            require(isBackup(contentUri)) { "Not a backup" }
            val tmpFile = File.createTempFile("restore", null, context.cacheDir)
            try {
                context.contentResolver.openInputStream(contentUri)?.use { input ->
                    FileOutputStream(tmpFile).use { output -> input.copyTo(output) }
                }
                restoreFromZipFile(tmpFile)
                // With lastDataChangedMillis at 0, performAutoBackupIfNecessary finds no change
                // newer than any backup, since 0 > lastBackup is false, so restored data does not
                // start an autobackup by itself.
                prefs.lastDataChangedMillis = 0L
            } finally {
                tmpFile.delete()
            }
        }
    }

    /**
     * Rebuilt on every access from the persisted tree URI; null when no folder was chosen or
     * fromTreeUri gives null.
     */
    val backupFolder: DocumentFile?
        get() = prefs.backupFolderUri?.let { DocumentFile.fromTreeUri(context, it) }

    val isBackupFolderUsable: Boolean
        get() = backupFolder?.run { exists() && canWrite() } ?: false

    /**
     * Null when the folder exists and is writable. Otherwise the message is "not available" if a
     * URI is stored, or "not set" plus the legacy-folder hint when no URI is stored and prefs say
     * a legacy folder may exist, joined by newlines.
     */
    val missingBackupFolderHint: String?
        get() {
            if (isBackupFolderUsable) return null
            val messageIds = mutableListOf<Int>()
            prefs.backupFolderUri?.let {
                messageIds.add(R.string.backups_folder_not_available_message)
            } ?: run {
                messageIds.add(R.string.backups_folder_not_set_message)
                if (prefs.mightHaveLegacyBackupFolder) messageIds.add(R.string.backups_legacy_folder_hint)
            }
            if (messageIds.isEmpty()) return null
            return messageIds.joinToString("\n") { context.getString(it) }
        }

    /**
     * The persistable read and write grant keeps the tree usable after the app restarts;
     * takePersistableUriPermission throws SecurityException if the picking Intent did not grant
     * these flags.
     */
    fun setBackupFolder(uri: Uri) {
        prefs.backupFolderUri = uri
        context.contentResolver.takePersistableUriPermission(
            uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    /**
     * Each readable file is opened and scanned by getBackup, so the cost grows with the folder's
     * contents. The result is newest first, and files that aren't backups are included with a null
     * version and their last-modified time.
     */
    fun getAllBackups(): List<Backup> {
        val backupFolder = backupFolder ?: return emptyList()
        return backupFolder.listFiles().filter { it.exists() && it.canRead() }
            .map { getBackup(it) }
            .sortedByDescending { it.timestamp }
    }

    /**
     * 判断是否为备份
     */
    fun isBackup(contentUri: Uri): Boolean {
        // True only if getBackup read a version from the document; a null DocumentFile gives
        // false.
        return DocumentFile.fromSingleUri(context, contentUri)
            ?.let { getBackup(it).version != null } ?: false
    }

    /**
     * Begins with document metadata and replaces timestamp and version once the JSON is read. Any
     * failure, such as a null stream, a non-zip file or missing keys, is logged, and the
     * metadata-only Backup is returned.
     */
    private fun getBackup(documentFile: DocumentFile): Backup {
        var backup = Backup(
            documentFile.uri,
            documentFile.name,
            documentFile.length(),
            documentFile.lastModified(),
            null
        )
        try {
            context.contentResolver.openInputStream(documentFile.uri)!!.use {
                val startMillis = System.currentTimeMillis()
                ZipInputStream(it).use { zis ->
                    var zipEntry: ZipEntry? = zis.nextEntry
                    // Zip entries are skipped until the first name ending in .json; an archive
                    // without one returns the metadata-only Backup.
                    while (zipEntry != null && !zipEntry.name.endsWith(".json")) zipEntry =
                        zis.nextEntry
                    if (zipEntry == null) {
                        return backup
                    }
                    // The whole entry is parsed, but only timestamp and version are kept; getLong
                    // and getInt throw JSONException when a key is missing, which the outer catch
                    // handles.
                    val json = JSONObject(zis.readText())
                    backup = Backup(
                        documentFile.uri,
                        documentFile.name,
                        documentFile.length(),
                        json.getLong("timestamp"),
                        json.getInt("version")
                    )
                }
                val elapsedMillis = System.currentTimeMillis() - startMillis
                Timber.d("getBackup %s : %d ms", documentFile.name, elapsedMillis)
            }
        } catch (e: Throwable) {
            Timber.w(e)
        }

        return backup
    }

    private fun getLastBackupMillis(): Long {
        // Zero when no backups exist, so the first autobackup check compares against the epoch.
        return getAllBackups().maxOfOrNull { it.timestamp } ?: 0L
    }

    /**
     * getAllBackups is newest first, so the first three names ending in .auto.mxbk survive and
     * every older one is deleted; manual backups are never counted or deleted. Example: with five
     * autobackups, the fourth and fifth newest go.
     */
    private fun pruneAutobackupFiles() {
        var autoBackupCount = 0
        getAllBackups()
            .forEach {
                if (it.name?.endsWith(BACKUP_AUTO_SUFFIX) == true) {
                    autoBackupCount++
                    if (autoBackupCount > MAX_AUTOBACKUPS_TO_KEEP) {
                        deleteBackup(it)
                    }
                }
            }
    }

    fun deleteBackup(backup: Backup) {
        // uri is set for every Backup built by getBackup; a Backup with the default null uri
        // throws here.
        DocumentsContract.deleteDocument(context.contentResolver, backup.uri!!)
    }

    fun deleteAllBackups() {
        getAllBackups().forEach {
            deleteBackup(it)
        }
    }

    private suspend fun createBackupZipFile(destination: File) {
        withContext(Dispatchers.IO) {
            if (destination.exists()) {
                destination.delete()
            }
            val entriesInVault = entryRepository.getAllInVault()
            val allEntries = entryRepository.getAll()
            // minus relies on Entry equality to drop vault entries, which go only into the
            // encrypted inner zip.
            val nonEncryptedEntries = allEntries.minus(entriesInVault.toSet())
            val backup = JSONObject()
            backup.put("timestamp", System.currentTimeMillis())
            // Written as version 10; getBackup and isBackup only require that a version exists.
            backup.put("version", 10)
            backup.put("entries", entriesToJsonArray(nonEncryptedEntries))
            backup.put("prefs", prefs.backup())
            val tmpFile = File.createTempFile("backup", ".json", context.cacheDir)
            OutputStreamWriter(FileOutputStream(tmpFile), "UTF-8").use {
                it.write(
                    backup.toString(
                        4
                    )
                )
            }
            var tmpZipFile: File? = null
            if (entriesInVault.isNotEmpty()) {
                // The password is the MD5 of the compact toString(), not the indented file text;
                // restore recomputes it from the parsed JSON with the same md5Hash.
                val md5Hash = md5Hash(backup.toString())
                // The inner zip sits beside destination under the fixed name "vault", which
                // restoreFromZipFile matches exactly; a leftover file with that name is removed
                // first.
                tmpZipFile = File(destination.parent, VAULT_ZIP_NAME)
                if (tmpZipFile.exists()) tmpZipFile.delete()
                backupVaultAsZipFile(tmpZipFile, entriesInVault, md5Hash)
            }
            try {
                // The archive ends up with the temp JSON, the vault zip and attachment files, and
                // restore tells them apart by the .json suffix, the vault name, or neither.
                val zipFile = ZipFile(destination)
                val files = ArrayList<File>()
                files.add(tmpFile)
                if (tmpZipFile != null) files.add(tmpZipFile)
                files.addAll(getAttachments(nonEncryptedEntries))
                val zipParameters = ZipParameters().apply {
                    compressionMethod = CompressionMethod.DEFLATE
                    compressionLevel = CompressionLevel.MAXIMUM
                }
                zipFile.addFiles(files, zipParameters)
            } finally {
                // The temp JSON and inner zip are deleted even when zipping fails; destination
                // belongs to the caller.
                tmpFile.delete()
                tmpZipFile?.delete()
            }
        }
    }

    /**
     * 备份保险箱为加密的zip文件
     */
    @Throws(Exception::class)
    private fun backupVaultAsZipFile(
        destination: File,
        entriesInVault: List<Entry>,
        password: String
    ) {
        // Vault entries are written as compact JSON, then zipped with their attachments using
        // AES-256 and the given password; only the temp JSON is removed here, and the caller
        // deletes destination.
        val tmpFile = File.createTempFile("entries", ".json", context.cacheDir)
        val entries = entriesToJsonArray(entriesInVault)
        OutputStreamWriter(FileOutputStream(tmpFile), "UTF-8")
            .use { it.write(entries.toString()) }
        try {
            val zipFile = ZipFile(destination, password.toCharArray())
            val files = ArrayList<File>()
            files.add(tmpFile)
            files.addAll(getAttachments(entriesInVault))
            val zipParameters = ZipParameters().apply {
                compressionMethod = CompressionMethod.DEFLATE
                compressionLevel = CompressionLevel.NORMAL
                isEncryptFiles = true
                encryptionMethod = EncryptionMethod.AES
                aesKeyStrength = AesKeyStrength.KEY_STRENGTH_256
            }
            zipFile.addFiles(files, zipParameters)
        } finally {
            tmpFile.delete()
        }
    }

    /**
     * Each entry's toJSON output is stored without "uppercaseText".
     */
    private fun entriesToJsonArray(entries: List<Entry>): JSONArray {
        val entriesJsonArray = JSONArray()
        entries.forEach {
            val entry = it.toJSON()
            entry.remove("uppercaseText")
            entriesJsonArray.put(entry)
        }
        return entriesJsonArray
    }

    /**
     * 指定entries中的所有附件
     */
    private fun getAttachments(entries: List<Entry>): List<File> {
        // References that findAttachment can't resolve, or whose file no longer exists, are
        // skipped silently, so a backup may hold fewer attachments than its entries name.
        val attachments = ArrayList<File>()
        entries.forEach { entry ->
            entry.attachments.forEach {
                attachmentManager.findAttachment(it)?.let { file ->
                    if (file.exists()) {
                        attachments.add(file)
                    }
                }
            }
        }
        return attachments
    }

    /**
     * Current reminders, pins, attachments and entries are removed before the archive is read, so
     * a failure partway leaves only what was restored up to that point.
     */
    private suspend fun restoreFromZipFile(file: File) {
        withContext(Dispatchers.IO) {
            val zipFile = ZipFile(file)
            var backupJson: JSONObject? = null
            var vaultFile: File? = null
            val fileHeaders = zipFile.fileHeaders
            // delete reminders/badges
            reminderUtils.removeReminders(entryRepository.getAllHavingReminderOn())
            reminderUtils.unpinEntries(entryRepository.getAllPinnedToStatusBar())

            // Reminders and pins are cleared first because they are found through entries that are
            // deleted next.
            attachmentManager.deleteAllAttachments()
            entryRepository.deleteAll()

            for (fileHeader in fileHeaders) {
                val fileName = fileHeader.fileName
                // Each .json entry is handled as the main backup: prefs are restored before
                // entries, and if several match, the last parsed one supplies the vault password.
                if (fileName.endsWith(".json")) {
                    zipFile.getInputStream(fileHeader).use {
                        backupJson = JSONObject(it.readText())
                        restorePreferences(backupJson!!.getJSONObject("prefs"))
                        restoreEntries(backupJson!!.getJSONArray("entries"))
                    }
                } else if (fileName == VAULT_ZIP_NAME) {
                    // The vault is only extracted here; decrypting waits until after the loop
                    // because its password needs backupJson, which may appear later in the
                    // archive.
                    vaultFile = File.createTempFile("vault", ".vault", context.cacheDir)
                    zipFile.getInputStream(fileHeader).use { inputStream ->
                        FileOutputStream(
                            vaultFile
                        ).use { inputStream.copyTo(it) }
                    }
                } else {
                    // Entry names are cut to their last path part, and empty, "." or ".." names
                    // are logged and skipped.
                    attachmentFileName(fileName)?.let { name ->
                        attachmentManager.createAttachment(name, zipFile.getInputStream(fileHeader))
                    } ?: Timber.w("Skipping zip entry %s", fileName)
                }
            }
            // Vault entries come back only when both the inner zip and the main JSON were found;
            // the extracted temp copy is deleted either way.
            if (vaultFile != null && backupJson != null) {
                restoreVaultFromZipFile(vaultFile!!, md5Hash(backupJson!!.toString()))
            }
            vaultFile?.delete()
            // Reapply pinned status bar notifications
            reminderUtils.pinEntries(entryRepository.getAllPinnedToStatusBar())
        }
    }

    /**
     * 从zip文件恢复保险箱
     */
    private suspend fun restoreVaultFromZipFile(file: File, password: String) {
        // Same layout as backupVaultAsZipFile: .json entries hold an entries array, and everything
        // else is an attachment.
        val zipFile = ZipFile(file, password.toCharArray())
        val fileHeaders = zipFile.fileHeaders
        for (fileHeader in fileHeaders) {
            val fileName = fileHeader.fileName
            if (fileName.endsWith(".json")) {
                zipFile.getInputStream(fileHeader).use {
                    val jsonString = it.readText()
                    restoreEntries(JSONArray(jsonString))
                }
            } else {
                attachmentFileName(fileName)?.let { name ->
                    attachmentManager.createAttachment(name, zipFile.getInputStream(fileHeader))
                } ?: Timber.w("Skipping zip entry %s", fileName)
            }
        }
    }

    /**
     * Reduces a zip entry name to a plain file name without any folder part.
     */
    private fun attachmentFileName(entryName: String): String? {
        val name = File(entryName).name
        return name.takeIf { it.isNotEmpty() && it != "." && it != ".." }
    }

    private suspend fun restoreEntries(jsonEntries: JSONArray) {
        val entries = ArrayList<Entry>()
        for (i in 0 until jsonEntries.length()) {
            try {
                val jsonObject = jsonEntries.getJSONObject(i)
                // Objects carrying encryptedTitle or encryptedContent are rewritten into title and
                // a single-section "sections" array before Entry parses them.
                if (jsonObject.has("encryptedTitle")) {
                    jsonObject.put("title", jsonObject.getString("encryptedTitle"))
                    jsonObject.remove("encryptedTitle")
                }
                if (jsonObject.has("encryptedContent")) {
                    val sections = JSONArray()
                    val text = jsonObject.getString("encryptedContent")
                    val section = Entry.Section(text)
                    sections.put(section.toJSON())
                    jsonObject.put("sections", sections)
                    jsonObject.remove("encryptedContent")
                }
                entries.add(Entry(jsonObject))
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
        // All parsed entries are saved in one call, and only then is fastForwardNextOrder run.
        entryRepository.save(entries)
        entryRepository.fastForwardNextOrder()
    }

    /**
     * Order matters: prefs are restored first, migrateIfNeeded then runs against them, and
     * categories reload last.
     */
    private fun restorePreferences(jsonPrefs: JSONObject) {
        prefs.restore(jsonPrefs)
        appMigrator.get().migrateIfNeeded()
        categoryRepository.reload()
    }

    /**
     * 输入流转字符串
     */
    private fun InputStream.readText(): String {
        return this.bufferedReader(Charsets.UTF_8).use { it.readText() }
    }

    /**
     * The 128-bit digest is turned into hex through BigInteger, which drops leading zeros, so the
     * string can be shorter than 32 characters; backup and restore both call this function.
     */
    fun md5Hash(s: String): String {
        val m = MessageDigest.getInstance("MD5")
        m.update(s.toByteArray(), 0, s.length)
        return BigInteger(1, m.digest()).toString(16)
    }

    /**
     * Example: with the last change at hour 30 and the last backup at hour 0, the change is newer
     * and 30 h exceeds 24 h, so a backup is made and autobackups are pruned. With the last backup
     * at hour 10, 20 h is too short and nothing happens.
     */
    suspend fun performAutoBackupIfNecessary() {
        val lastChange = prefs.lastDataChangedMillis
        val lastBackup = getLastBackupMillis()
        if (lastChange > lastBackup) {
            if (System.currentTimeMillis() - lastBackup > MIN_AUTOBACKUP_INTERVAL_MILLIS) {
                createBackup(true)
                Timber.i("Autobackup created")
                pruneAutobackupFiles()
            }
        }
    }

    companion object {
        private val MIN_AUTOBACKUP_INTERVAL_MILLIS = TimeUnit.HOURS.toMillis(24)
        private const val MAX_AUTOBACKUPS_TO_KEEP = 3
        private const val BACKUP_AUTO_SUFFIX = ".auto.mxbk"
        private const val BACKUP_MANUAL_SUFFIX = ".mxbk"
        private const val VAULT_ZIP_NAME = "vault"

        private val DF = SimpleDateFormat("yyyy-MM-dd-HHmmss")
    }
}
