package panama.android.notes.support

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.UUID
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import panama.android.notes.model.EntryRepository
import timber.log.Timber

/**
 * Stores, loads and deletes files that are attached to notes.
 *
 * Attachments are stored in a directory in `/files/attachments`. Directories are numbered.
 * See [deleteUnusedAttachments] for the deletion of orphaned images.
 */
@Singleton
class AttachmentManager @Inject constructor(
    private val context: Context,
    private val prefs: Prefs,
    private val entryRepository: EntryRepository
) {

    private val picasso = Picasso.Builder(context).build()

    /**
     * Copy-pastes an image file referenced by an uri from [Intent.getData].
     *
     * If creation fails after a temporary file has been created, the temporary file is deleted.
     * @return Attachment file name, e.g. <code>abc.jpg</code>.
     */
    @Throws(IOException::class)
    fun createAttachment(uri: Uri): String? {
        var attachmentFile: File? = null
        try {
            attachmentFile =
                createAttachmentFile(".jpg") // we always save jpgs
            saveAttachment(uri, attachmentFile, prefs.attachmentQuality)

            return getAttachmentName(attachmentFile)
        } catch (e: Exception) {
            // Removes the partially written file before rethrowing, so a failed import leaves no
            // orphan behind.
            attachmentFile?.delete()
            throw e
        } finally {
            // Runs on success and failure alike. Only a local file-scheme source whose name starts
            // with _mmx_tmp_ is deleted. Content uris are never touched.
            val tempPath = uri.path
                ?.takeIf { uri.scheme?.startsWith("file") ?: false } // only locally handled paths
                ?.let { path -> File(path) }

            // Delete temporary files named _mmx_tmp_*
            if (tempPath?.name?.startsWith("_mmx_tmp_") == true) {
                tempPath.delete()
            }
        }
    }

    /**
     * Stores arbitrary data under the given attachment name.
     *
     * If the attachment already exists, it is overwritten at the same location.
     */
    fun createAttachment(attachmentName: String, data: InputStream) {
        // An existing attachment is overwritten in place. Otherwise the name is checked so it
        // cannot escape the chosen directory.
        val file = findAttachment(attachmentName)
            ?: getSomeAttachmentDirectory().let { directory ->
                File(directory, attachmentName).takeIf { isInsideDirectory(directory, it) }
            }
            ?: throw IOException("Invalid attachment name: $attachmentName")
        file.outputStream().use { outputStream -> data.copyTo(outputStream) }
    }

    /**
     * Returns existing thumbnail attachment or creates it if it doesn't exist.
     *
     * If the thumbnail could not be created, the attachment is returned instead.
     * @param attachmentName Attachment name, e.g. `abc.jpg`
     */
    fun getAttachmentThumbnail(attachmentName: String): File? {
        val attachment = findAttachment(attachmentName)
            ?: return null

        val attachmentThumbnail = File("${attachment.absolutePath}_thumb")

        // An existing thumbnail is reused as-is. Creation is attempted only when none is present.
        if (attachmentThumbnail.exists() || createAttachmentThumbnail(attachment)) {
            return attachmentThumbnail
        }

        // we cannot create a thumbnail, so we return the full image
        return attachment
    }

    /**
     * Marks attachment as last-modified to prevent system from deleting it; it only deletes the ones that are
     * last modified more than 15 minutes ago.
     *
     * @param attachmentName Attachment file name (relative).
     * @see [deleteUnusedAttachments]
     */
    fun touchAttachment(attachmentName: String) {
        findAttachment(attachmentName)?.let {
            if (it.exists()) {
                // Resets the grace period used by deleteUnusedAttachments.
                it.setLastModified(System.currentTimeMillis())
            }
        }
    }

    /**
     * Finds attachment across all the Note's image directories.
     *
     * @param attachmentName Attachment file name, e.g. `abc.jpg`
     * @return Found file, or null if `attachmentName` wasn't found.
     */
    fun findAttachment(attachmentName: String): File? {
        val imageDirectories = getAttachmentsBaseDirectory()
            .listFiles()
            ?: return null

        val directories = imageDirectories
            .filter { it.isDirectory }

        val possibleFiles = directories
            .map { directory -> directory to File(directory, attachmentName) }
            .filter { (directory, file) -> isInsideDirectory(directory, file) }
            .map { (_, file) -> file }

        return possibleFiles.firstOrNull { it.exists() }
    }

    /**
     * Both paths are canonical, so a name with ".." or symlinks that resolves outside the
     * directory is rejected. The trailing separator keeps directory "1" from matching a file under
     * "10".
     */
    private fun isInsideDirectory(directory: File, file: File): Boolean {
        val directoryPath = directory.canonicalPath + File.separator
        return file.canonicalPath.startsWith(directoryPath)
    }

    fun loadImage(file: File?): RequestCreator {
        // A null file still yields a RequestCreator, pointing at a path that does not exist.
        return if (file != null) picasso.load(Uri.fromFile(file)) else picasso.load(File("non-existant.jpg"))
    }

    /**
     * Delete all attachments.
     */
    fun deleteAllAttachments() {
        // The base directory is recreated on its next access by getAttachmentsBaseDirectory.
        getAttachmentsBaseDirectory().deleteRecursively()
    }

    /**
     * Cleans up unused attachments.
     *
     * Unused attachments are files that are in one of `files/attachments/xxx` directories but are not references
     * by any [Entry], i.e. are orphaned.
     *
     * A race condition arises when an image is created and the entry referencing it wasn't persisted yet. Hence,
     * [UNUSED_ATTACHMENTS_GRACETIME_MILLIS] is used to skip attachments with last modified timestamp newer than that.
     * [touchAttachment] refreshes that timestamp.
     *
     * Only then orphaned images are deleted.
     */
    suspend fun deleteUnusedAttachments() {
        // get all names from stored entries
        val allAttachmentNames = HashSet<String>()
        // Only bare file names are collected, so a name referenced by any entry protects a file
        // with that name in every numbered directory.
        for (entry in entryRepository.getAllHavingAttachments()) {
            allAttachmentNames.addAll(entry.attachments)
        }

        // get all images from all image directories
        val attachmentDirectories = getAttachmentsBaseDirectory()
            .listFiles()
            ?: return

        val now = System.currentTimeMillis()
        attachmentDirectories.filter { it.isDirectory }.forEach { attachmentDir ->

            val attachmentFilesInDir = attachmentDir.listFiles() ?: return@forEach
            // Files changed within the grace period are kept so a new attachment survives until
            // its entry is stored. Thumbnails are skipped here and are removed together with their
            // attachment in deleteAttachment.
            attachmentFilesInDir
                .filter { now - it.lastModified() >= UNUSED_ATTACHMENTS_GRACETIME_MILLIS && !it.isThumbnail() }
                .filterNot { allAttachmentNames.contains(getAttachmentName(it)) } // only those without an existing entry
                .forEach { deleteAttachment(it) }
        }
    }

    private fun getAttachmentName(absAttachmentFile: File?): String? {
        if (absAttachmentFile == null) return null
        return absAttachmentFile.name
    }


    /**
     * Returns a new file in `files/attachments/xxx` with a random name and the particular extension.
     * @param extension Extension with dot.
     */
    @Throws(IOException::class)
    private fun createAttachmentFile(extension: String): File {
        val attachmentDir = getSomeAttachmentDirectory()
        return File(attachmentDir, UUID.randomUUID().toString() + extension)
    }

    /**
     * Loads a bitmap from [resourceUri] and saves it into [attachment] as JPEG.
     * @param quality Device storage quality. See [QUALITIES].
     */
    private fun saveAttachment(resourceUri: Uri, attachment: File, quality: String) {
        // An unknown quality key falls back to "medium".
        val qualityWithDefault = QUALITIES[quality] ?: QUALITIES["medium"]!!
        val bitmap = getBitmapFromUri(resourceUri, qualityWithDefault.size)
        try {
            FileOutputStream(attachment).use { out ->
                bitmap!!.compress(Bitmap.CompressFormat.JPEG, qualityWithDefault.jpgQuality, out)

            }
        } finally {
            // The decoded bitmap is recycled even when compressing or writing fails.
            bitmap?.recycle()
        }
    }

    /**
     * Delete the attachment and its thumbnail counterpart.
     * @see [getAttachmentThumbnail]
     */
    private fun deleteAttachment(attachment: File?) {
        if (attachment == null) {
            return
        }

        if (attachment.delete()) {
            Timber.d("deleted file %s", attachment)
        }

        // The thumbnail is looked up by name across all directories, and only the first match is
        // deleted.
        findAttachment(getAttachmentName(attachment) + "_thumb")
            ?.takeIf { it.delete() }
            ?.let { file -> Timber.d("deleted file%s", file) }
    }

    /**
     * Create thumbnail for a specific [attachmentFile]
     */
    private fun createAttachmentThumbnail(attachmentFile: File?): Boolean {
        if (attachmentFile == null || !attachmentFile.exists()) {
            return false
        }
        var out: OutputStream? = null
        var fin: InputStream? = null
        try {
            val attachmentThumbnail = File("${attachmentFile.absolutePath}_thumb")

            fin = FileInputStream(attachmentFile)
            val ourBitmap = BitmapFactory.decodeStream(fin)
            val bmWidth = ourBitmap.width
            val bmHeight = ourBitmap.height

            var finalWidth = THUMBNAIL_SIZE
            var finalHeight = THUMBNAIL_SIZE

            if (bmWidth > bmHeight) {
                // Keeps the aspect ratio with the long side at THUMBNAIL_SIZE. For 4000x3000, the
                // height is 384 * 3000 / 4000 = 288. Multiplying before dividing avoids integer
                // truncation to 0.
                finalHeight = finalHeight * bmHeight / bmWidth
            } else {
                finalWidth = finalWidth * bmWidth / bmHeight
            }
            val thumbImage = ThumbnailUtils.extractThumbnail(ourBitmap, finalWidth, finalHeight)
            ourBitmap.recycle()

            if (thumbImage != null) {
                out = FileOutputStream(attachmentThumbnail)
                thumbImage.compress(Bitmap.CompressFormat.JPEG, 60, out)
                thumbImage.recycle()
            }
        } catch (e: Exception) {
            Timber.d(e, "createAttachmentThumbnail failed")
            return false
        } finally {
            // Close failures are ignored so they cannot replace the result of the thumbnail
            // attempt.
            runCatching { out?.close() }
            runCatching { fin?.close() }
        }
        return true
    }

    /**
     * Returns a scaled and rotated bitmap from the file in URI.
     *
     * The image is rotated according to its Exif orientation.
     * @param size Maximum dimension, or -1 for unrestricted size.
     */
    private fun getBitmapFromUri(uri: Uri, size: Int): Bitmap? {
        var scale = 1
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        // we need to decode the image just to obtain its dimensions
        context.contentResolver.openInputStream(uri).use { inputStream ->
            BitmapFactory.decodeStream(inputStream, null, options)
        }

        // A dimension of -1 means the bounds decode could not read the image. The null result then
        // makes the compress call in saveAttachment throw, and createAttachment deletes the new
        // file.
        if (options.outWidth == -1 || options.outHeight == -1) {
            return null
        }

        val decodeOptions = BitmapFactory.Options()
        if (size != -1) {
            // Must make options.inSampleSize being power of 2.
            val maxDimension = Math.max(options.outHeight, options.outWidth)
            if (maxDimension > size) {
                // Example: a 3000 px long side at size 800 gives 3000 / 800 = 3, rounded down to
                // 2, so the image decodes at about 1500 px. The result can be larger than size but
                // never smaller.
                scale = maxDimension / size
                scale = getPowerOfTwoForSampleRatio(scale.toDouble())
            }
            decodeOptions.inSampleSize = scale
        }
        decodeOptions.inDither = false
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
        return context.contentResolver.openInputStream(uri).use { inputStream ->
            val decodedBitmap = BitmapFactory.decodeStream(inputStream, null, decodeOptions)
            // Exif is read through a separate stream because the decode has already consumed this
            // one. The uri is opened three times in all.
            val orientation = getImageOrientation(uri)
            rotateBitmapIfNecessary(decodedBitmap, orientation)
        }
    }

    private fun getImageOrientation(uri: Uri): Int {
        return context.contentResolver.openInputStream(uri).use { inputStream ->
            val ei = if (inputStream == null) null else ExifInterface(inputStream)
            ei?.getAttribute(ExifInterface.TAG_ORIENTATION)?.toInt()
                ?: ExifInterface.ORIENTATION_NORMAL
        }
    }

    private fun rotateBitmapIfNecessary(bitmap: Bitmap?, exifOrientation: Int): Bitmap? {
        try {
            val matrix = Matrix()
            when (exifOrientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
                ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
                ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
                ExifInterface.ORIENTATION_FLIP_HORIZONTAL -> {
                    // Mirror around the vertical axis. The flip and transpose cases combine a
                    // rotation with this mirror.
                    matrix.setScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_FLIP_VERTICAL -> {
                    matrix.setRotate(180f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_TRANSPOSE -> {
                    matrix.setRotate(90f)
                    matrix.postScale(-1f, 1f)
                }
                ExifInterface.ORIENTATION_TRANSVERSE -> {
                    matrix.setRotate(270f)
                    matrix.postScale(-1f, 1f)
                }
                else -> return bitmap
            }

            // Return the rotated bitmap
            val rotatedBitmap = Bitmap.createBitmap(bitmap!!, 0, 0, bitmap.width, bitmap.height, matrix, false)
            bitmap.recycle()
            return rotatedBitmap
        } catch (e: Exception) {
            Timber.e(e, "Error checking/rotating bitmap")
        }

        return bitmap
    }

    private fun getPowerOfTwoForSampleRatio(ratio: Double): Int {
        // highestOneBit gives 0 when the ratio is below 1, so that case falls back to a sample
        // size of 1.
        val k = Integer.highestOneBit(Math.floor(ratio).toInt())
        return if (k == 0) 1 else k
    }

    /**
     * Returns base directory that stores all attachments.
     *
     * If there is no `files/attachments` directory, it is created.
     */
    private fun getAttachmentsBaseDirectory(): File {
        val attachmentsBaseDir = File(context.filesDir, ATTACHMENTS_FOLDER)
        // mkdirs also returns false when the directory already exists, so existence is checked
        // instead of the return value.
        attachmentsBaseDir.mkdirs()
        if (!attachmentsBaseDir.exists()) {
            throw IOException("Error finding attachment directory.")
        }
        return attachmentsBaseDir
    }

    /**
     * Returns any attachment directory that can hold more attachments.
     */
    private fun getSomeAttachmentDirectory(): File {
        val attachmentBaseDir = getAttachmentsBaseDirectory()

        // find some folder that hasn't exceeded max # of attachments
        var folderNumber = 0
        // Folders are numbered from 1 upward and created on demand. Thumbnails are files too and
        // count toward MAX_ATTACHMENTS_PER_FOLDER. The loop ends only on a return or a throw.
        while (true) {
            folderNumber++

            val folder = File(attachmentBaseDir, java.lang.Integer.toString(folderNumber))
            // The mkdirs result is ignored for the same reason, and listFiles returning null is
            // the failure signal.
            folder.mkdirs()

            // If folder couldn't be listed, abort
            val attachments = folder.listFiles() ?: throw IOException("Error finding some attachment directory.")

            // If folder can take more attachments, return it
            if (attachments.size < MAX_ATTACHMENTS_PER_FOLDER) {
                return folder
            }
        }
    }

    fun File.isThumbnail(): Boolean {
        return name.endsWith("_thumb")
    }

    data class Quality(var size: Int, var jpgQuality: Int)

    companion object {
        /**
         * Attachments are split into subfolders, each containing at most that many attachments.
         */
        private const val MAX_ATTACHMENTS_PER_FOLDER = 1000

        /**
         * Files modified more recently than this are never deleted as unused.
         */
        private val UNUSED_ATTACHMENTS_GRACETIME_MILLIS = TimeUnit.MINUTES.toMillis(15)

        // a size of -1 means unrestricted
        private val QUALITIES = mapOf(
            "best" to Quality(-1, 75),
            "good" to Quality(1024, 75),
            "medium" to Quality(800, 70),
            "lower" to Quality(640, 65),
            "lowest" to Quality(480, 65)
        )

        private const val ATTACHMENTS_FOLDER = "attachments"
        /**
         * Length in pixels of the thumbnail's longer side.
         */
        private const val THUMBNAIL_SIZE = 384
    }
}
