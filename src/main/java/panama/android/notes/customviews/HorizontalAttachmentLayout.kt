/*
 * Lays out children in one row, splitting the width evenly among the first three at most, while
 * any further children get zero width. Height follows width: half of it for one or two children, a
 * third for three or more, and zero when empty. onMeasure sets these sizes, and onLayout repeats
 * the same split to place children left to right.
 */
package panama.android.notes.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import kotlin.math.min

class HorizontalAttachmentLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ViewGroup(context, attrs) {

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val layoutHeight = b - t
        val layoutWidth = r - l
        // For width 100 and four children, each of the first three gets 100 / 3 = 33, leaving 1px
        // unused at the right; the zero check avoids dividing by zero.
        val childWidth = if (childCount == 0) 0 else layoutWidth / min(childCount, 3)
        var currentLeft = 0

        // only the first three children get width, the rest are collapsed
        for (i in 0 until childCount) {
            val currentWidth = if (i < 3) childWidth else 0
            getChildAt(i).layout(currentLeft, 0, currentLeft + currentWidth, layoutHeight)
            currentLeft += currentWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = MeasureSpec.getSize(widthMeasureSpec)
        val height = when (childCount) {
            0 -> 0
            1 -> width / 2
            2 -> width / 2
            else -> width / 3
        }

        setMeasuredDimension(width, height)

        // The size is set before this return, so an empty layout still reports its full width with
        // zero height.
        if (childCount <= 0) return
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
            width / min(childCount, 3),
            MeasureSpec.EXACTLY
        )
        val zeroWidthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY)
        val heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)

        repeat(childCount) { i ->
            val childSpec = if (i < 3) childWidthMeasureSpec else zeroWidthMeasureSpec
            getChildAt(i).measure(childSpec, heightMeasureSpec)
        }
    }

}
