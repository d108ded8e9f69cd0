/*
 * Catches a backspace at position zero on two routes and sends both to reportBackspaceAtStart:
 * onKeyDown for KEYCODE_DEL, and a wrapped input connection for deleteSurroundingText. With no
 * listener set, or with the cursor elsewhere, both routes fall through to the normal editing
 * behaviour.
 */
package panama.android.notes.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText
import panama.android.notes.support.SectionTextInputConnection

/**
 * The text field of one note section. Backspace with the cursor at the very start (nothing
 * selected) is reported to [onBackspaceAtStart] instead of being handled by the field, whether it
 * comes as a key event (hardware keys, and input methods that see no text before the cursor) or
 * as a deletion requested by the input method.
 */
class SectionEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    var onBackspaceAtStart: (() -> Unit)? = null

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val target = super.onCreateInputConnection(outAttrs) ?: return null
        return object : SectionTextInputConnection(target, true) {
            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // Only a pure backward deletion counts: (1, 0) at the start goes to the listener,
                // while (0, 1) or (1, 1) are passed through untouched.
                if (beforeLength > 0 && afterLength == 0 && reportBackspaceAtStart()) return true
                return super.deleteSurroundingText(beforeLength, afterLength)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_DEL && reportBackspaceAtStart()) return true
        return super.onKeyDown(keyCode, event)
    }

    private fun reportBackspaceAtStart(): Boolean {
        val listener = onBackspaceAtStart ?: return false
        // Both ends must be 0; a selection 0..3 or a cursor at 2 returns false, so the text is
        // deleted normally.
        if (selectionStart != 0 || selectionEnd != 0) return false
        listener()
        return true
    }
}
