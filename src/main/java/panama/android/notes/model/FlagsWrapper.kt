/*
 * Packs an entry's on/off states and its text size into one Long bitmask, which is serializable
 * and compared by value. Single-bit FLAG_ constants are combined through setFlag, clearFlag and
 * isFlagSet. Bits 5 to 7 (mask 224) hold an index into TEXT_SIZES. Equality and hash depend only
 * on the raw Long.
 */
package panama.android.notes.model

import java.io.Serializable

class FlagsWrapper(
    private var flags: Long
) : Serializable {

    companion object {
        const val FLAG_RESERVED_0 = 1L
          //             1       = 00000000000000000000000000000001

        const val FLAG_TRASH = 2L
          //             2       = 00000000000000000000000000000010

        const val FLAG_CHECKLIST = 4L
          //             4       = 00000000000000000000000000000100

        const val FLAG_MOVE_CHECKED_TO_BOTTOM = 16L
          //             16      = 00000000000000000000000000010000

        const val FLAG_VAULT = 8L
        //             8       = 00000000000000000000000000001000

        const val FLAG_PINNED_TO_STATUS_BAR = 1024L
          //             1024    = 00000000000000000000010000000000

        const val FLAG_ARCHIVE = 4096L
          //             4096    = 00000000000000000001000000000000

        const val FLAG_RESERVED_11 = 2048L
          //             2048    = 00000000000000000000100000000000

        // Text sizes (using up to 3 bits)
        const val FLAG_MASK_TEXT_SIZES = 224L

        /**
         * Array order is the stored code, because index i is written as i shl 5. Reordering the
         * entries would change the meaning of saved flags. "normal" sits at index 0, so zero size
         * bits read as normal.
         */
        val TEXT_SIZES = arrayOf<String>(
            "normal",
            "large",
            "huge",
            "small",
            "tiny"
        )
    }

    fun toLong(): Long {
        return flags
    }

    fun setFlag(flag: Long) {
        flags = flags or flag
    }

    fun clearFlag(flag: Long) {
        // ANDing with the inverse clears only the given bits and keeps all others.
        flags = flags and flag.inv()
    }

    fun toggleFlag(flag: Long) {
        if (isFlagSet(flag))
            clearFlag(flag)
        else
            setFlag(flag)
    }

    fun isFlagSet(flag: Long): Boolean {
        // Infix "and" binds tighter than "!=". With a multi-bit argument, this is true when any
        // one of its bits is set.
        return flag and flags != 0L
    }

    fun isRemindersAllowed(): Boolean {
        // Reminders are allowed only for entries that are outside trash, archive and vault.
        return !isInTrash() && !isInArchive() && !isInVault()
    }

    fun isInTrash(): Boolean {
        return isFlagSet(FLAG_TRASH)
    }

    fun isInArchive(): Boolean {
        return isFlagSet(FLAG_ARCHIVE)
    }

    val isCheckedToBottom: Boolean
        get() = isFlagSet(FLAG_MOVE_CHECKED_TO_BOTTOM)

    val isCheckList: Boolean
        get() = isFlagSet(FLAG_CHECKLIST)

    fun isInVault(): Boolean {
        return isFlagSet(FLAG_VAULT)
    }

    fun isPinned(): Boolean {
        return isFlagSet(FLAG_PINNED_TO_STATUS_BAR)
    }

    var textSize: String
        get() {
        // Example: flags 64 masked by 224 stays 64, shifted right by 5 gives 2, which reads as
        // "huge".
        val textSize = (flags and FLAG_MASK_TEXT_SIZES).shr(5).toInt()
        return TEXT_SIZES[textSize]
    }

        set(size) {
        // A name not found in TEXT_SIZES leaves the index at 0, so it is stored as "normal".
        var textSizeBits = 0
        for (i in TEXT_SIZES.indices) {
            val aTextSize = TEXT_SIZES[i]
            if (aTextSize == size) {
                textSizeBits = i
                break
            }
        }
        // Clears the old size bits, then ORs in the new index. For example, "tiny" (index 4)
        // becomes 128.
        flags = textSizeBits.shl(5).toLong() or (flags and FLAG_MASK_TEXT_SIZES.inv())
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val that = other as FlagsWrapper
        return flags == that.flags
    }

    override fun hashCode(): Int {
        // Folds the high 32 bits into the low ones, which is the same result as Long.hashCode.
        return (flags xor (flags ushr 32)).toInt()
    }
}
