/*
 * Navigation item for meta entries, created with state 0 rather than the default 2.
 */
package panama.android.notes.support;

import android.graphics.drawable.Drawable;

public class MetaNavigationItem extends NavigationItem {

    public MetaNavigationItem(int navNum, String title, Drawable iconDrawable) {
        super(navNum, 0, title, iconDrawable);
    }

}
