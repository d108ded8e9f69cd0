/*
 * Scrolls an enclosing ScrollView while a drag hovers near the top or bottom edge of its visible
 * part. autoScrollOnDragEvents registers the ScrollView. From then on, every ACTION_DRAG_LOCATION
 * passing through dispatchDragEvent is measured against that view's scroll offset and height. Each
 * event is still forwarded to the children.
 */
package panama.android.notes.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Vertical {@link LinearLayout} which is capable of scrolling the containing
 * {@link ScrollView} when the active drag handler drags the {@link DragEvent}
 * into the top or bottom hot area of the {@link ScrollView} (=the projection of
 * the {@link SectionContainerLayout} into the containing {@link ScrollView}).
 * 
 */
public class SectionContainerLayout extends LinearLayout {

    /**
     * Height in pixels of each hot band at the top and bottom of the visible area, and also the
     * base from which the scroll step is computed.
     */
    private static final int AUTOSCROLL_THRESHOLD = 160;
    private ScrollView mScrollView = null;

    public SectionContainerLayout(Context context) {
        super(context);
    }

    public SectionContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionContainerLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing null switches auto-scrolling off again, since dispatchDragEvent only acts while this
     * field is non-null.
     */
    public void autoScrollOnDragEvents(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    @Override
    public boolean dispatchDragEvent(DragEvent ev) {
        if (mScrollView != null && ev.getAction() == DragEvent.ACTION_DRAG_LOCATION) {
            int y = Math.round(ev.getY());
            int scrollY = mScrollView.getScrollY();
            int scrollHeight = mScrollView.getHeight();
            // The drag y is in this layout's coordinates, so subtracting the scroll offset gives
            // its distance from the visible top edge.
            int distTop = y - scrollY;
            int distBottom = (scrollY + scrollHeight) - y;
            // top hot area
            if (distTop < AUTOSCROLL_THRESHOLD) {
                // The step grows as the pointer nears the edge: with distTop 40 it is -(160 - 40)
                // / 3 = -40, scrolling up 40 pixels, while at distTop 150 it is only -3.
                int scrollBy = -(AUTOSCROLL_THRESHOLD - distTop) / 3;
                mScrollView.smoothScrollBy(0, scrollBy);
            }
            // bottom hot area
            else if (distBottom < AUTOSCROLL_THRESHOLD) {
                int scrollBy = (AUTOSCROLL_THRESHOLD - distBottom) / 3;
                mScrollView.smoothScrollBy(0, scrollBy);
            }
        }
        // Always forwarded, so child views still receive the drag and its drop whether or not a
        // scroll was started.
        return super.dispatchDragEvent(ev);
    }

}
