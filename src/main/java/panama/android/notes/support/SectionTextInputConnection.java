/*
 * Wraps an input connection so the input method does not see the leading marker character. Text
 * before the cursor that consists of just the marker is reported as empty. A selection starting at
 * 0 in front of the marker is shifted behind it.
 */
package panama.android.notes.support;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Hides a leading marker character from the input method and keeps the cursor behind it.
 */
public class SectionTextInputConnection extends InputConnectionWrapper {

    public SectionTextInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public CharSequence getTextBeforeCursor(int n, int flags){

        CharSequence s = super.getTextBeforeCursor(n, flags);
        // Only an exact match is replaced; longer text that contains the marker passes through
        // unchanged.
        if ("\u29d8".equals(s)) {
            s = "";
        }
        return s;
    }

    public boolean setSelection(int start, int end) {
        // Example: when the character after the cursor is the marker, setSelection(0, 0) becomes
        // (1, 1) and setSelection(0, 5) becomes (1, 5).
        boolean preserveStart = start == 0 && "\u29d8".equals(super.getTextAfterCursor(1, 0));
        if (preserveStart) {
            start = 1;
            if (end < start) {
                end = start;
            }
        }
        return super.setSelection(start, end);
    }
}
