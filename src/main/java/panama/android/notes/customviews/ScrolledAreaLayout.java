/*
 * LinearLayout that scrolls an attached ScrollView while a drag hovers near the visible top or
 * bottom edge. It then hands every drag event on to the normal dispatch unchanged.
 */
package panama.android.notes.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class ScrolledAreaLayout extends LinearLayout {
	/**
	 * Distance from the visible top or bottom edge, in drag coordinates, within which auto-scroll
	 * starts; a third of the remaining gap sets the scroll step.
	 */
	private static final int AUTOSCROLL_THRESHOLD = 160;

	private ScrollView mScrollView = null;

	public ScrolledAreaLayout(Context context) {
		super(context);
	}

	public ScrolledAreaLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrolledAreaLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passing null turns auto-scroll off, since dispatchDragEvent then skips straight to the
	 * superclass.
	 */
	public void autoScrollOnDragEvents(ScrollView target) {
		mScrollView = target;
	}

	@Override
	public boolean dispatchDragEvent(DragEvent ev) {
        if (mScrollView != null) {
        	if (ev.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
        		// The drag y is compared with scrollY, so it is treated as a position in scrolled
        		// content. Example: top 500, height 1000, y 540 gives distTop 40 and a step of
        		// -(120)/3 = -40. At the very edge the step reaches about 53.
        		int y = Math.round(ev.getY());
        		int top = mScrollView.getScrollY();
        		int height = mScrollView.getHeight();

        		int distTop = y - top;
        		int distBottom = (top + height) - y;

        		if (distTop < AUTOSCROLL_THRESHOLD) {
        			int delta = -(AUTOSCROLL_THRESHOLD - distTop) / 3;
        			mScrollView.smoothScrollBy(0, delta);
        		} else if (distBottom < AUTOSCROLL_THRESHOLD) {
        			int delta = (AUTOSCROLL_THRESHOLD - distBottom) / 3;
        			mScrollView.smoothScrollBy(0, delta);
        		}
        	}
        }

		return super.dispatchDragEvent(ev);
	}
}
