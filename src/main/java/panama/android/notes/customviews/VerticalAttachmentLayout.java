/*
 * FrameLayout that stacks its children top to bottom, splitting its height evenly over at most
 * three of them. A fourth or later child gets zero height at the bottom edge. onMeasure and
 * onLayout use the same division, so the measured sizes match the placed ones.
 */
package panama.android.notes.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

public class VerticalAttachmentLayout extends FrameLayout {

	private AdapterView.OnItemClickListener mDeleteItemClickListener;

	public VerticalAttachmentLayout(Context context) {
		super(context);
	}

	public VerticalAttachmentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;

		int childCount = getChildCount();
		int childHeight;

		if (childCount == 0) {
			childHeight = 0;
		} else {
			// Example: height 300 with 5 children gives 100 each for the first three; with 2
			// children each gets 150. Integer division can leave a few pixels unused at the
			// bottom.
			childHeight = height / Math.min(childCount, 3);
		}

		int position = 0;
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (i >= 3) {
				childHeight = 0;
			}
			// Arguments are evaluated left to right, so the top is the old position and the bottom
			// is the updated one, which becomes the next child's top.
			child.layout(0, position, width, position += childHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The superclass measure runs first to fix this view's own size; the children are then
		// measured again with exact specs derived from it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int currentWidth = getMeasuredWidth();
		int currentHeight = getMeasuredHeight();

		int childCount = getChildCount();

		if (childCount > 0) {
			int childHeight = currentHeight / Math.min(childCount, 3);

			int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY);
			int zeroHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY);
			int wspec = MeasureSpec.makeMeasureSpec(currentWidth, MeasureSpec.EXACTLY);
			for (int i = 0; i < childCount; i++) {
				View child = getChildAt(i);
				int hspec = i >= 3? zeroHeightSpec : childHeightSpec;
				child.measure(wspec, hspec);
			}
		}
	}
}
