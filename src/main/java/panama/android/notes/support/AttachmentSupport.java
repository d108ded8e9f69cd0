/*
 * Stores note attachments as files under the app's "attachments" folder, spread over numbered
 * subfolders that each take entries until a per-folder limit is reached, and finds them by file
 * name across those subfolders. Images are saved downscaled, turned upright from their EXIF
 * orientation and JPEG-compressed. Names ending in ".vault" are written through a cipher stream.
 * Thumbnails are made on demand next to their attachment with a "_thumb" suffix. Images load
 * through two lazily built Picasso instances. Cleanup deletes unused or encrypted attachments with
 * their thumbnails and flags each name in DBUtil.
 */
package panama.android.notes.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.util.Log;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import panama.android.notes.App;
import panama.android.notes.model.DBUtil;

public class AttachmentSupport {
    public static final String ATTACHMENTS_FOLDER = "attachments";

    private static final String TAG = AttachmentSupport.class.getSimpleName();

    /**
     * Counts every entry in a subfolder as listed by fileCount, so thumbnails use up the limit as
     * well as attachments.
     */
    private static final int MAX_ATTACHMENTS_PER_FOLDER = 1000;
    private static final int THUMBNAIL_SIZE = 384; // 384 px
    /**
     * Both instances are built together on the first loadImage call; the null check on this field
     * alone guards both.
     */
    private static Picasso sCryptoPicasso;
    private static Picasso sRegularPicasso;

    /**
     * Reuses a file of the same name in any subfolder, so its content is overwritten in place;
     * otherwise the file goes into the first subfolder under the limit. The data stream is not
     * closed here.
     */
    public static File createAttachment(Context context, String attachmentName, InputStream data) throws Exception {
        File f = findAttachment(context, attachmentName);
        if (f == null) {
            File attDir = getSomeAttachmentDirectory(context);
            if (attDir == null) {
                throw new Exception("Error finding attachment directory.");
            }
            f = new File(attDir, attachmentName);
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            FileUtils.copy(data, fos);
        } finally {
            if (fos != null) {
                fos.close();
            }
        }
        return f;
    }

    public static File getAttachmentsBaseDirectory(Context context) {
        // mkdirs returns false when the folder already exists, so its result is ignored and the
        // File is returned either way.
        File fileBase = context.getFilesDir();
        File attachments = new File(fileBase, ATTACHMENTS_FOLDER);
        //noinspection ResultOfMethodCallIgnored
        attachments.mkdirs();
        return attachments;
    }

    /**
     * return an attachment directory that hasn't yet reached
     * the MAX_ATTACHMENTS_PER_FOLDER limit.
     *
     * @param context
     * @return File object.
     */
    public static File getSomeAttachmentDirectory(Context context) {
        // Tries subfolders "1", "2", … in order, creating each, and returns the first with fewer
        // than 1000 entries; if "1" holds 1000 and "2" holds 3, the result is attachments/2.
        File dirAttachments = getAttachmentsBaseDirectory(context);
        int i = 0;
        File attachDir = null;
        do {
            ++i;
            attachDir = new File(dirAttachments, Integer.toString(i));
            //noinspection ResultOfMethodCallIgnored
            attachDir.mkdirs();
        } while (attachDir != null && fileCount(attachDir) >= MAX_ATTACHMENTS_PER_FOLDER);
        return attachDir;
    }

    public static File createAttachmentFile(Context context, String extension) {
        // The extension is appended as given, so the caller includes the dot; passing ".vault"
        // makes saveAttachment encrypt the file.
        File dirAttach = getSomeAttachmentDirectory(context);
        return new File(dirAttach, UUID.randomUUID().toString() + extension);
    }


    /**
     * size caps the longer side used for the sample ratio, with -1 meaning no downscaling;
     * jpgQuality goes to Bitmap.compress.
     */
    static class Quality {
        public int jpgQuality;
        public int size;

        public Quality(int size, int jpgQuality) {
            this.size = size;
            this.jpgQuality = jpgQuality;
        }
    }

    /**
     * An unknown quality name yields null here, and the exception that follows in saveAttachment
     * is caught there and reported as false.
     */
    private static final Map<String, Quality> QUALITIES = new HashMap<String, Quality>() {
        {
            this.put("best", new Quality(-1, 75));
            this.put("good", new Quality(1024, 75));
            this.put("medium", new Quality(800, 70));
            this.put("lower", new Quality(640, 65));
            this.put("lowest", new Quality(480, 65));
        }
    };

    /**
     * Any exception, including an undecodable image that leaves bmp null, is logged and returns
     * false; the bitmap is recycled in every case.
     */
    public static boolean saveAttachment(Context context, Uri imageUri, File attachFile, String quality) throws IOException {
        Quality q = QUALITIES.get(quality);

        OutputStream os = null;
        Bitmap bmp = null;
        try {
            bmp = getBitmapFromUri(context, imageUri, q.size);

            os = new FileOutputStream(attachFile);
            if (attachFile.getName().endsWith(".vault")) {
                os = CryptoUtils.getCipherOutputStream(os);
            }

            // A failed write or close makes the file unusable, so it is no success.
            boolean written = bmp.compress(Bitmap.CompressFormat.JPEG, q.jpgQuality, os);
            os.close();
            // Clearing the reference keeps the finally block from closing the stream a second
            // time.
            os = null;
            return written;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage(), ex);
        } finally {
            if (bmp != null) {
                bmp.recycle();
            }
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // don't care
                }
            }
        }

        return false;
    }

    /**
     * A content-resolver stream is used up by reading, so the URI is opened three times: once for
     * the bounds, once for the pixels and once for the EXIF metadata. Returns null when the bounds
     * cannot be read.
     */
    private static Bitmap getBitmapFromUri(Context context, Uri imageUri, final int size) throws Exception {
        InputStream is = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
        bmpOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, bmpOpts);
        if (is != null) {
            is.close();
        }

        Bitmap bmp = null;
        // BitmapFactory leaves outWidth and outHeight at -1 when the stream is not a decodable
        // image.
        if (bmpOpts.outWidth != -1 && bmpOpts.outHeight != -1) {
            final BitmapFactory.Options dbo = new BitmapFactory.Options();
            if (size != -1) {
                final int orig_size = Math.max(bmpOpts.outHeight, bmpOpts.outWidth);
                // orig_size / size is integer division: a 3000 px image at size 1024 gives 2, so
                // the sample size is 2 and the result is 1500 px; at size 640 a 4000 px image
                // gives 6, rounded down to 4, so 1000 px. The result can exceed size.
                double ratio = orig_size > size ? orig_size / size : 1.0;
                dbo.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
            }
            dbo.inDither = false;
            dbo.inPreferredConfig = Bitmap.Config.ARGB_8888;

            is = context.getContentResolver().openInputStream(imageUri);
            Bitmap unrotatedBitmap = BitmapFactory.decodeStream(is, null, dbo);
            if (is != null) {
                is.close();
            }

            is = context.getContentResolver().openInputStream(imageUri);
            // Unreadable metadata leaves it null, and the picture is kept as decoded.
            Metadata metadata = null;
            try {
                metadata = ImageMetadataReader.readMetadata(is);
            } catch (Exception ignored) {
            } finally {
                if (is != null) {
                    is.close();
                }
            }

            bmp = rotateBitmapIfNecessary(unrotatedBitmap, metadata);
        }

        return bmp;
    }

    /**
     * Returns the largest power of two not above the ratio, as BitmapFactory samples only by
     * powers of two: 6.0 gives 4, and 1.0 gives 1.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        // A ratio below 1 floors to 0, whose highest one bit is 0, so the minimum of 1 is used.
        if (k == 0) return 1;
        else return k;
    }


    public static boolean isThumbnail(File f) {
        return f != null && f.getName().endsWith("_thumb");
    }

    /**
     * The thumbnail path is the attachment path plus "_thumb" and is created the first time it is
     * asked for. When creation fails the attachment itself is returned, so callers still get an
     * image to show.
     */
    public static File getAttachmentThumbnail(File attFile) {
        File thumb = null;
        if (attFile == null) {
            thumb = null;
        } else {
            thumb = new File(attFile.getAbsolutePath() + "_thumb");
            if (!thumb.exists()) {
                boolean thumbOK = createAttachmentThumbnail(attFile);
                if (!thumbOK) {
                    thumb = attFile;
                }
            }
        }
        return thumb;
    }


    /**
     * Decodes the whole image, decrypting ".vault" files, scales it to fit 384 px while keeping
     * its aspect, and writes JPEG quality 60. It is encrypted under the same rule, so a ".vault"
     * attachment gets a ".vault_thumb" file, which loadImage recognizes.
     */
    private static boolean createAttachmentThumbnail(File attFile) {
        boolean bRet = false;
        if (attFile != null) {
            if (attFile.exists()) {
                OutputStream fos = null;
                InputStream fis = null;
                Bitmap thumb = null;

                boolean isEncrypted = attFile.getName().endsWith(".vault");
                try {
                    File thumbFile = new File(attFile.getAbsolutePath() + "_thumb");
                    fis = new FileInputStream(attFile);

                    if (isEncrypted) {
                        fis = CryptoUtils.getCipherInputStream(fis);
                    }

                    // An unreadable file decodes to null; the getWidth call then throws, and the
                    // catch returns false.
                    Bitmap origImage = BitmapFactory.decodeStream(fis);
                    final int origWidth = origImage.getWidth();
                    final int origHeight = origImage.getHeight();

                    int width = THUMBNAIL_SIZE;
                    int height = THUMBNAIL_SIZE;
                    // A 4000x3000 image gives 384x288 (384*3000/4000); a 3000x4000 one gives
                    // 288x384; a square one takes the else branch and stays 384x384.
                    if (origWidth > origHeight) {
                        height = (THUMBNAIL_SIZE * origHeight) / origWidth;
                    } else {
                        width = (THUMBNAIL_SIZE * origWidth) / origHeight;
                    }

                    // extractThumbnail scales and center-crops to the exact size, and since the
                    // aspect already matches, next to nothing is cropped.
                    thumb = ThumbnailUtils.extractThumbnail(origImage, width, height);
                    origImage.recycle();
                    origImage = null;

                    if (thumb != null) {
                        fos = new FileOutputStream(thumbFile);

                        if (isEncrypted) {
                            fos = CryptoUtils.getCipherOutputStream(fos);
                        }
                        thumb.compress(Bitmap.CompressFormat.JPEG, 60, fos);

                        thumb.recycle();
                        thumb = null;

                        bRet = true;
                    } else {
                        bRet = true;
                    }
                } catch (Exception e) {
                    bRet = false;

                    Log.d(TAG, "createAttachmentThumbnail failed", e);
                } finally {
                    if (fos != null) try {
                        fos.close();
                    } catch (Exception e) {
                    }

                    if (fis != null) try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return bRet;
    }

    /**
     * A fresh modification time puts the attachment inside the safety window of
     * deleteUnusedAttachments.
     */
    public static void touchAttachment(Context context, String attName) {
        File f = findAttachment(context, attName);
        if (f != null && f.exists()) {
            f.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * Scans the subfolders in listFiles order and returns the first that holds a file of this
     * name, or null when none does.
     */
    public static File findAttachment(Context context, String attName) {
        File retVal = null;
        File dirAttachBase = getAttachmentsBaseDirectory(context);
        if (dirAttachBase == null) {
            return null;
        }

        File[] dirAttachments = dirAttachBase.listFiles();
        for (File attD : dirAttachments) {
            if (attD.isDirectory()) {
                File attF = new File(attD, attName);
                if (attF.exists()) {
                    retVal = attF;
                    break;
                }
            }
        }
        return retVal;
    }

    public static String getAttachmentName(File absAttachmentFile) {
        // The bare file name is the key used in the set of attachments in use and in the sync-link
        // flag.
        return absAttachmentFile == null ? null : absAttachmentFile.getName();
    }

    /**
     * A null file loads a path that does not exist, so the request fails and the caller's error
     * handling applies.
     */
    public static RequestCreator loadImage(File f) {
        if (sCryptoPicasso == null) {
            sCryptoPicasso = new Picasso.Builder(App.Companion.getAppContext())
                    .downloader(new CryptoPicassoDownloader())
                    .build();
            sRegularPicasso = new Picasso.Builder(App.Companion.getAppContext()).build();
        }

        RequestCreator creator = null;
        if (f == null) {
            creator = sRegularPicasso
                    .load(new File("non-existant.jpg"));
        } else {
            final String name = f.getName();
            boolean isEncrypted = name.endsWith(".vault") || name.endsWith(".vault_thumb");
            creator = (isEncrypted ? sCryptoPicasso : sRegularPicasso)
                    .load(isEncrypted ? Uri.parse("http://" + f.getAbsolutePath()) : Uri.fromFile(f));
        }
        return creator;
    }


    /**
     * Deletes each non-thumbnail file whose age reaches safetyTimeMillis and whose name is not in
     * attachmentsInUse; thumbnails go only together with their attachment through
     * deleteAttachment. With a one-hour window, a file modified ten minutes ago is kept.
     */
    public static void deleteUnusedAttachments(Context context, long safetyTimeMillis, Set<String> attachmentsInUse) {
        File fileDirectory = AttachmentSupport.getAttachmentsBaseDirectory(context);
        if (fileDirectory == null) {
            return;
        }

        File[] subdlist = fileDirectory.listFiles();
        if (subdlist == null) {
            return;
        }

        final long now = System.currentTimeMillis();
        final DBUtil dbUtil = DBUtil.getInstance(context);
        for (File subd : subdlist) {
            if (subd.isDirectory()) {
                File[] attlist = subd.listFiles();
                for (File att : attlist) {
                    // don't wipe out freshly created attachments.
                    long ageMillis = now - att.lastModified();
                    if (ageMillis < safetyTimeMillis) {
                        continue;
                    }

                    // don't wipe out thumbnails.
                    if (AttachmentSupport.isThumbnail(att)) {
                        continue;
                    }

                    // if attachment is still used in at least one note,
                    // don't delete it.
                    String name = AttachmentSupport.getAttachmentName(att);
                    if (attachmentsInUse.contains(name)) {
                        continue;
                    }

                    // wipe it.
                    deleteAttachment(context, dbUtil, att);
                }
            }
        }
    }


    /**
     * Removes every ".vault" attachment and its thumbnail, whatever its age and whether or not a
     * note still uses it.
     */
    public static void deleteEncryptedAttachments(Context context) {
        File fileDirectory = getAttachmentsBaseDirectory(context);
        if (fileDirectory == null) {
            return;
        }

        File[] subdlist = fileDirectory.listFiles();
        if (subdlist == null) {
            return;
        }

        DBUtil db = DBUtil.getInstance(context);
        for (File subd : subdlist) {
            if (subd.isDirectory()) {
                File[] attlist = subd.listFiles();
                for (File att : attlist) {
                    String name = AttachmentSupport.getAttachmentName(att);
                    if (isThumbnail(att)) {
                        continue;
                    }

                    boolean isEncrypted = name.endsWith(".vault");
                    if (isEncrypted) {
                        deleteAttachment(context, db, att);
                    }
                }
            }
        }
    }

    /**
     * The sync link is flagged even when the file delete fails. The thumbnail is looked up by name
     * across all subfolders rather than next to the file.
     */
    public static void deleteAttachment(Context context, DBUtil db, File att) {
        if (att != null) {
            if (att.delete()) {
                Log.d(TAG, "deleted file " + att);
            }
            db.flagSyncLinkDeleted(AttachmentSupport.getAttachmentName(att));

            // also delete its matching thumbnail.
            String name = AttachmentSupport.getAttachmentName(att);
            File thumb = AttachmentSupport.findAttachment(context, name + "_thumb");
            if (thumb != null) {
                if (thumb.delete()) {
                    Log.d(TAG, "deleted file" + thumb);
                }
            }
        }
    }

    /**
     * Counts every entry in the folder, files and subfolders alike.
     */
    private static int fileCount(File dir) {
        final File[] list = dir.listFiles();
        return list.length;
    }

    /**
     * Maps EXIF orientation values 1 to 8 to a matrix; a missing directory or tag, or any other
     * value, returns the bitmap as it is. Any exception, including a null metadata, is logged and
     * leaves the bitmap unrotated.
     */
    private static Bitmap rotateBitmapIfNecessary(Bitmap bitmap, Metadata metadata) {
        try {
            ExifIFD0Directory exifDirectory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            if (exifDirectory == null || !exifDirectory.containsTag(ExifIFD0Directory.TAG_ORIENTATION)) {
                return bitmap;
            }

            int orientation = exifDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
            Matrix bitmapMatrix = new Matrix();
            switch (orientation) {
                case 1:
                    return bitmap;
                case 2: // Flip X
                    bitmapMatrix.postScale(-1.0f, 1.0f);
                    break;
                case 3: // PI rotation
                    bitmapMatrix.postRotate(180);
                    break;
                case 4: // Flip Y
                    bitmapMatrix.postRotate(180);
                    // postScale runs after postRotate, so the image is rotated first and then
                    // mirrored horizontally.
                    bitmapMatrix.postScale(-1.0f, 1.0f);
                    break;
                case 5: // - PI/2 and Flip X
                    bitmapMatrix.postRotate(90);
                    bitmapMatrix.postScale(-1.0f, 1.0f);
                    break;
                case 6: // -PI/2
                    // Orientation 6 turns the image 90 degrees clockwise, so a 4000x3000 bitmap
                    // becomes 3000x4000.
                    bitmapMatrix.postRotate(90);
                    break;
                case 7: // PI/2 and Flip
                    bitmapMatrix.postRotate(270);
                    bitmapMatrix.postScale(-1.0f, 1.0f);
                    break;
                case 8: // PI / 2
                    bitmapMatrix.postRotate(270);
                    break;
                default:
                    return bitmap;
            }

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), bitmapMatrix, false);
            // The source is recycled only after the rotated copy has been created; on the early
            // returns it is handed back untouched.
            bitmap.recycle();
            return rotatedBitmap;
        } catch (Exception e) {
            Log.e(TAG, "Error checking/rotating bitmap", e);
        }

        return bitmap;
    }
}
