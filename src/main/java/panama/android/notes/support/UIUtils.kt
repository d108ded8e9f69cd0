/*
 * Holds stateless helpers for views: colour brightness, text size from named presets, touch
 * hit-testing, keyboard show and hide, theme drawables, link masks, attachment thumbnails, and a
 * probe of the device's EGL limits. Each function stands alone, and no state is shared between
 * calls apart from the fixed map of size presets. Most of them need a Context or a View, so they
 * must run where those are valid, usually on the UI thread.
 */
package panama.android.notes.support

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Vibrator
import android.text.util.Linkify
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources

import java.util.Locale

import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLContext

import panama.android.notes.R
import panama.android.notes.model.Entry

object UIUtils {
    /**
     * Keys must match the size strings passed to applyTextSize; each maps to a dimension resource
     * read in pixels.
     */
    private val TEXT_SIZE_APPEARANCES = mapOf(
        "tiny" to R.dimen.text_size_tiny,
        "small" to R.dimen.text_size_small,
        "normal" to R.dimen.text_size_normal,
        "large" to R.dimen.text_size_large,
        "huge" to R.dimen.text_size_huge
    )

    fun isDarkColor(color: Int): Boolean {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        // Weighted brightness in the range 0 to 1, with green counting most. Pure red gives 255 ×
        // 0.299 / 255 = 0.299, so it is dark; white gives 1.0, so it is not.
        return (r * 0.299 + g * 0.587 + b * 0.114) / 255 < 0.5
    }

    fun vibrate(context: Context, pattern: LongArray) {
        val vibrator =
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // A repeat index of -1 plays the pattern once, without looping.
        vibrator.vibrate(pattern, -1)
    }

    fun isPointInsideView(x: Float, y: Float, view: View): Boolean {
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        val viewX = location[0]
        val viewY = location[1]
        // x and y must be screen coordinates, because the view's origin comes from
        // getLocationOnScreen. The comparisons are strict, so a point exactly on an edge counts as
        // outside.
        return x > viewX && x < viewX + view.width &&
            y > viewY && y < viewY + view.height
    }

    fun applyTextSize(textView: TextView, size: String) {
        val resources = textView.context.resources
        val dimenId = TEXT_SIZE_APPEARANCES[size]
        // size must be one of the map's keys, or the !! throws. The dimension is already in
        // pixels, so it is applied as COMPLEX_UNIT_PX to avoid scaling it again.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimenId!!))
    }

    val maxTextureSize: Int
        /**
         * The greatest EGL_MAX_PBUFFER_WIDTH over all EGL configs, but at least 2048.
         */
        get() {
            val egl10 = EGLContext.getEGL() as EGL10
            val display = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            egl10.eglInitialize(display, version)

            // Query the number of available EGL configurations first
            val configCountBuffer = IntArray(1)
            // Passing a null array with size 0 only writes the number of configs into the buffer,
            // and that number sizes the array fetched next.
            egl10.eglGetConfigs(display, null, 0, configCountBuffer)

            // Fetch all of the available EGL configs
            val configs = arrayOfNulls<EGLConfig>(configCountBuffer[0])
            egl10.eglGetConfigs(display, configs, configCountBuffer[0], configCountBuffer)

            // Iterate over each available config and find the greatest width supported by any config
            val valueBuffer = IntArray(1)
            var maxTextureSize = 0
            for (i in 0 until configCountBuffer[0]) {
                egl10.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, valueBuffer)
                maxTextureSize = maxOf(maxTextureSize, valueBuffer[0])
            }
            // The display is terminated once every attribute has been read, so the configs are not
            // used after this.
            egl10.eglTerminate(display)

            // The result has a floor of 2048. With no configs, or with all widths reported as 0,
            // the result is 2048.
            return maxOf(maxTextureSize, 2048)
        }

    fun initOverviewAttachments(attachmentManager: AttachmentManager, entry: Entry, imageView: ImageView) {
        if (entry.hasAttachments()) {
            imageView.visibility = View.VISIBLE
            // Only the first attachment is shown as the overview thumbnail.
            val imageId = entry.attachments[0]
            val thumbnailUri = attachmentManager.getAttachmentThumbnail(imageId)
            val requestCreator = attachmentManager.loadImage(thumbnailUri)
                .placeholder(R.drawable.image_24)
            // The placeholder shows until the thumbnail loads, and noFade makes it swap in without
            // an animation.
            requestCreator.noFade().into(imageView)
        } else {
            // GONE, rather than INVISIBLE, removes the image from the layout so it takes no space.
            imageView.visibility = View.GONE
        }
    }

    fun getTextSizeLabel(context: Context, size: String): String? {
        val values = context.resources.getStringArray(R.array.prefs_font_size_values)
        val labels = context.resources.getStringArray(R.array.prefs_font_size_labels)
        // The two arrays are parallel. An unknown size gives index -1, and getOrNull then returns
        // null.
        val index = values.indexOf(size)
        return labels.getOrNull(index)
    }

    fun hideKeyboard(context: Context, view: View) {
        val imm = context.getSystemService(
            Context.INPUT_METHOD_SERVICE
        ) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(view: View) {
        view.requestFocus()
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    fun showKeyboardDelayed(view: View) {
        view.requestFocus()
        // The show request is posted to the view's queue 20 ms after focus is requested, whereas
        // showKeyboard calls it at once.
        view.postDelayed({
            val imm = view.context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.showSoftInput(view, 0)
        }, 20)
    }

    fun getDrawable(context: Context, attributeId: Int): Drawable? {
        val out = TypedValue()
        // The theme attribute resolves to a drawable resource id, following references (the true
        // flag), and that id is then loaded.
        context.theme.resolveAttribute(attributeId, out, true)
        return AppCompatResources.getDrawable(context, out.resourceId)
    }

    fun buildAutoLinkMask(context: Context, inTrash: Boolean): Int {
        if (inTrash) {
            // Text in the trash gets no automatic links at all.
            return 0
        }

        val locale = context.resources.configuration.locales[0]
        // Phone numbers are linked only when the first locale is exactly Locale.US. For example,
        // en_GB gets web and email links only.
        val phones = if (locale == Locale.US) Linkify.PHONE_NUMBERS else 0
        return Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES or phones
    }
}
