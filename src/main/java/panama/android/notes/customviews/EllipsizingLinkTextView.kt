/*
 * Turns on end ellipsizing for a text view that otherwise behaves like AppCompatTextView.
 */
package panama.android.notes.customviews

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view for overview cards and checklist rows: auto-linked text that ends in an ellipsis when
 * it runs past [getMaxLines].
 */
class EllipsizingLinkTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        // Set in init, after the super constructor has read the XML attributes, so it overrides
        // any ellipsize given in a layout.
        ellipsize = TextUtils.TruncateAt.END
    }
}
