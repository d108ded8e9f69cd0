/*
 * Holds one navigation entry: its number, state, title and icon. Identity rests on num alone.
 * equals and hashCode ignore the other fields, so items with the same number, subclasses included,
 * are equal in sets and maps.
 */
package panama.android.notes.support;

import android.graphics.drawable.Drawable;

public class NavigationItem {
    // meta tags
    public static final int NUM_META_BACKUP_RESTORE = -1001;
    public static final int NUM_META_SETTINGS = -1002;
    public static final int NUM_META_HELP_AND_FEEDBACK = -1003;
    /**
     * The base lies just above the three meta numbers, which run from -1001 to -1003.
     */
    public static final int NUM_META_BASE = -1000;

    public static final int NUM_ALL_NOTES = -1;
    /**
     * Derived from NUM_ALL_NOTES: reminders -2, vault -3, trash -4.
     */
    public static final int NUM_REMINDERS = NUM_ALL_NOTES - 1;
    public static final int NUM_VAULT = NUM_ALL_NOTES - 2;
    public static final int NUM_TRASH = NUM_ALL_NOTES - 3;

    public int num;
    /**
     * Stays 2 for the no-argument and three-argument constructors; only the four-argument
     * constructor sets it.
     */
    public int state = 2;
    public String title;
    public Drawable iconDrawable;

    protected NavigationItem() {

    }

    public NavigationItem(int navNum, int flags, String title, Drawable iconDrawable) {
        this.num = navNum;
        this.state = flags;
        this.title = title;
        this.iconDrawable = iconDrawable;
    }

    public NavigationItem(int navNum, String title, Drawable iconDrawable) {
        this.num = navNum;
        this.title = title;
        this.iconDrawable = iconDrawable;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof NavigationItem && num == ((NavigationItem) o).num;
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(num).hashCode();
    }
}
