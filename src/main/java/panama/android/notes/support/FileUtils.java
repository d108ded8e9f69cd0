/*
 * Stream, Uri and folder helpers. A long string is split over several writeUTF records and joined
 * back on reading. Two copy loops move bytes or chars in 4 KB blocks, and toString uses the char
 * loop to decode a stream as UTF-8. getFileName resolves a display name for a Uri, and deleteDir
 * removes a folder tree depth first.
 */
package panama.android.notes.support;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import timber.log.Timber;

/**
 * Basic file utilities.
 */
public class FileUtils {

    // Chars per writeUTF part: 21845 chars of at most 3 bytes each stay within its 65535 bytes
    private static final int UTF_PART_CHARS = 65535 / 3;

    /**
     * writeUTF takes at most 65535 encoded bytes, so the string goes in parts, which
     * readUTFParts joins again.
     */
    public static void writeUTFParts(DataOutputStream out, String value) throws IOException {
        int start = 0;
        // A do-while, so an empty string still writes one empty part, which readUTFParts needs to
        // read at least once; e.g. 50000 chars go as parts of 21845, 21845 and 6310.
        do {
            out.writeUTF(value.substring(start, Math.min(value.length(), start + UTF_PART_CHARS)));
            start += UTF_PART_CHARS;
        } while (start < value.length());
    }

    /** Joins the parts that writeUTFParts wrote; a single writeUTF reads as before. */
    public static String readUTFParts(DataInputStream in) throws IOException {
        StringBuilder sb = new StringBuilder(in.readUTF());
        // Keeps reading parts while the stream reports bytes left, so the joined string must be
        // the last thing in the stream.
        while (in.available() > 0) {
            sb.append(in.readUTF());
        }
        return sb.toString();
    }

    public static long copy(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024 * 4];
        long count = 0;
        int n = 0;
        // read returns -1 at end of stream; the count is the total moved, and neither stream is
        // closed here, which is left to the caller.
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static long copy(Reader input, Writer output) throws IOException {
        char[] buffer = new char[1024 * 4];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static String toString(InputStream inputStream) throws IOException {
        Reader input = new InputStreamReader(inputStream, Charset.forName("UTF-8"));
        StringWriter output = new StringWriter();
        copy(input, output);
        return output.toString();
    }

    public static String getFileName(Context context, Uri uri) {
        String result = null;
        // Only content Uris are queried for their display name; other schemes, or a query that
        // fails or returns no row, fall back to the last path segment, e.g. /a/b/photo.jpg gives
        // photo.jpg.
        if (uri.getScheme().equals("content")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    result = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                // A failing query is only logged, so the path fallback below still runs.
                Timber.e(e);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        }
        if (result == null) {
            result = uri.getPath();
            int cut = result.lastIndexOf('/');
            if (cut != -1) {
                result = result.substring(cut + 1);
            }
        }
        return result;
    }

    /**
     * Deletes a folder and all its contents.
     *
     * @param dir the folder to delete.
     */
    public static void deleteDir(File dir) {
        // Children go first because File.delete fails on a non-empty folder; listFiles gives null
        // for a plain file, which ends the recursion.
        File[] files = dir.listFiles();
        if(files != null)
            for(File child : files)
                deleteDir(child);

        dir.delete();
    }
}
