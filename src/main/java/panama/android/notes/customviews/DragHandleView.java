/*
 * An image view that lets a touch on it start dragging its parent list item. The drag shadow is
 * tinted with the entry's category colour, and the finger is held at the handle's centre. The
 * constructor asks the app component to fill the category repository. enableDrag must run before
 * any drag, because it sets mColor, which the inner shadow builder reads when it draws.
 */
package panama.android.notes.customviews;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import javax.inject.Inject;

import panama.android.notes.App;
import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.Entry;
import panama.android.notes.support.UIUtils;

@SuppressLint("ClickableViewAccessibility")
public class DragHandleView extends AppCompatImageView {
	@Inject
	CategoryRepository mCategoryRepository;

	/**
	 * Colour of the bound entry's category, or of the default category, cached by enableDrag for
	 * the shadow.
	 */
	private int mColor;

	private boolean mDragEnabled= false;
	
	public DragHandleView(Context context) {
		this(context, null, 0);
	}

	public DragHandleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragHandleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		App.appComponent.inject(this);
	}

	public void enableDrag(final Entry entry, boolean enabled) {
		// The colour is refreshed even when disabling, so a recycled view never keeps a stale
		// colour.
		mColor = mCategoryRepository.getCategoryOrDefault(entry.categoryNum).getColor();

		mDragEnabled = enabled;
		
		if (mDragEnabled) {
			this.setOnTouchListener(
					(v, event) -> {
						if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
							// Assumes the handle sits directly inside a LinearLayout item; any
							// other parent throws ClassCastException.
							LinearLayout item = (LinearLayout) v.getParent();
							UIUtils.INSTANCE.vibrate(getContext(), new long[]{0, 20});
							
							// drag the whole parent item
							item.startDrag(ClipData.newPlainText("section", ""), new MyDragShadowBuilder(item), item, 0);
							// Consuming ACTION_DOWN starts the drag right away; other actions
							// return false and pass on.
							return true;
						}
						return false;
					});
		} else {
			this.setOnTouchListener(null);
		}
	}
	
	class MyDragShadowBuilder extends View.DragShadowBuilder {		
		public MyDragShadowBuilder(View v) {
			super(v);
		}
		
	    @Override
		public void onDrawShadow(Canvas canvas) {
	        canvas.drawColor(mColor);
	        // The colour is painted first so the item's own drawing lands on top of it.
	        super.onDrawShadow(canvas);
	    }

	    @Override 
		public void onProvideShadowMetrics(Point size, Point touch) {
	        super.onProvideShadowMetrics(size, touch);
	        View handle = getView().findViewWithTag("handle");
	        // Centres the touch point on the handle's size, e.g. a 48x48 handle gives (24, 24);
	        // the item needs a child tagged "handle".
	        touch.x = handle.getWidth()/2;
	        touch.y = handle.getHeight()/2;
	    }
	}
}
