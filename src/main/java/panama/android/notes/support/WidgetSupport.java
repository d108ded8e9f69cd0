/*
 * Renders attachment thumbnails into bitmaps for widget RemoteViews. Thumbnail files are located
 * through AttachmentSupport and loaded synchronously with Picasso. initOverviewAttachments shows
 * only the first attachment, while initAttachments composes up to three into one strip through
 * createAttachmentBitmap. Both hide the target view when the entry has no attachments.
 */
package panama.android.notes.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import panama.android.notes.R;
import panama.android.notes.model.Entry;

/**
 * Support class for Widget implementation.
 *
 * In order to create rendered Bitmaps for the widgets we use the Picasso library.
 */
public class WidgetSupport {
    private static final String TAG = WidgetSupport.class.getSimpleName();

    public static void initOverviewAttachments(Context context, Entry entry, RemoteViews rv, int imageId, int[] appWidgetIds) {
        if (entry.hasAttachments()) {
            String fileName = entry.attachments.get(0);
            File file = AttachmentSupport.getAttachmentThumbnail(AttachmentSupport.findAttachment(context, fileName));
            try {
                // Picasso's get() blocks the calling thread until the image is decoded and cannot
                // be called on the main thread.
                Bitmap bm = Picasso.get().load(file)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .noFade()
                        .get();
                rv.setImageViewBitmap(imageId, bm);
            } catch (IOException e) {
                Log.w(TAG, e.getMessage(), e);
            }
            // The view is shown even when loading failed, in which case no bitmap is set on it
            // here.
            rv.setViewVisibility(imageId, View.VISIBLE);
        } else {
            rv.setViewVisibility(imageId, View.GONE);
        }
    }

    public static void initAttachments(Context context, Entry entry, RemoteViews rv, int containerId) {
        if (entry.hasAttachments()) {
            Bitmap bm = createAttachmentBitmap(context, entry);
            rv.setViewVisibility(containerId, View.VISIBLE);
            rv.setImageViewBitmap(containerId, bm);
        } else {
            rv.setViewVisibility(containerId, View.GONE);
        }
    }

    private static Bitmap createAttachmentBitmap(Context context, Entry entry) {
        // Fixed output width, shared by up to 3 images side by side.
        int outDimension = 600;

        // Example: 2 attachments give n = 2, singleWidth 300 and height 300; 5 attachments give n
        // = 3, singleWidth 200 and height 200, so the strip is 600 by 200.
        int n = Math.min(3, entry.attachments.size());
        int singleWidth = outDimension / n;
        int height = outDimension / 3;
        if (n < 3) {
            // Increase the height of the bitmap when there are less than 3 images present
            height = outDimension / 2;
        }

        // A new ARGB_8888 bitmap starts fully transparent, so a slot whose image fails to load
        // stays empty.
        Bitmap bitmap = Bitmap.createBitmap(outDimension, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);

        for (int i = 0; i < n; i++) {
            String fileName = entry.attachments.get(i);
            File file = AttachmentSupport.getAttachmentThumbnail(AttachmentSupport.findAttachment(context, fileName));
            try {
                // centerCrop with resize fills each slot exactly, cropping thumbnails of other
                // aspect ratios instead of stretching them.
                Bitmap bm = Picasso.get().load(file)
                        .placeholder(R.drawable.ic_image_placeholder)
                        .centerCrop()
                        .resize(singleWidth, height)
                        .noFade().get();

                // Each image is placed at x = i * singleWidth, for example 0, 200 and 400 for
                // three images.
                canvas.drawBitmap(bm, i * singleWidth, 0, null);
                // The pixels are already copied onto the strip, so the decoded thumbnail is
                // released right away.
                bm.recycle();
            } catch (IOException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return bitmap;
    }
}
