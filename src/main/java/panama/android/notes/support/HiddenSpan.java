package panama.android.notes.support;

import android.text.TextPaint;
import android.text.style.ScaleXSpan;

/**
 * A span which draws its text transparent and nearly without width.
 */
public class HiddenSpan extends ScaleXSpan {

    /**
     * A proportion of 1 leaves ScaleXSpan's measuring pass unchanged. Only drawing is altered
     * below.
     */
    public HiddenSpan() {
        super(1);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setAlpha(0);
        textPaint.setTextScaleX(0.1f);
        textPaint.setTextSize(1f);
    }
}
