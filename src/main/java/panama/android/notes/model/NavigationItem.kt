/*
 * Describes one drawer row. Equality and hash use num alone, so two items with the same num but
 * different titles or icons compare equal. Fixed negative nums mark built-in views, and nums from
 * -1000 downward mark meta rows such as settings, about and headers.
 */
package panama.android.notes.model

import android.graphics.drawable.Drawable

open class NavigationItem @JvmOverloads constructor(

    var num: Int = NUM_ALL_NOTES,

    var title: String = "",

    var titleResId: Int = 0,

    var iconDrawable: Drawable? = null,

    var state: Int = EntriesFilter.STATE_NORMAL

) {
    /**
     * Can notes be added to this category/label?
     */
    fun allowsCreatingNotes(): Boolean {
        // The vault still allows new notes; only trash and archive refuse them.
        return num != NUM_TRASH && num != NUM_ARCHIVE
    }

    /**
     * Is this a regular notes list with regular categories?
     */
    fun isRegularNotes(): Boolean {
        // Unlike allowsCreatingNotes, this also excludes the vault.
        return num != NUM_TRASH && num != NUM_ARCHIVE && num != NUM_VAULT
    }

    override fun equals(other: Any?): Boolean {
        return other != null && other is NavigationItem && num == other.num
    }

    override fun hashCode(): Int {
        return num.hashCode()
    }

    companion object {
        const val NUM_ALL_NOTES = -1
        const val NUM_REMINDERS = -2
        const val NUM_VAULT = -3
        const val NUM_TRASH = -4
        const val NUM_ARCHIVE = -5

        const val NUM_META_BASE = -1000
        const val NUM_META_BACKUP_RESTORE = -1001
        const val NUM_META_SETTINGS = -1002
        const val NUM_META_HELP_AND_FEEDBACK = -1003
        const val NUM_META_CATEGORIES = -1004
        const val NUM_META_FLOCKS = -1005
        const val NUM_META_ADD_CATEGORY = -1006
        const val NUM_META_ABOUT = -1008
        const val NUM_META_HEADER = -1009
    }
}
