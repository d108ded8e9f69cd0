/*
 * Room type converter that stores a FlagsWrapper as its raw Long column. A null wrapper is written
 * as 0.
 */
package panama.android.notes.model

import androidx.room.TypeConverter

class FlagsWrapperConverter {

    @TypeConverter
    fun longToFlagsWrapper(
        flags: Long
    ): FlagsWrapper {
        return FlagsWrapper(flags)
    }

    @TypeConverter
    fun flagsWrapperToLong(
        flags: FlagsWrapper?
    ): Long {
        return flags?.toLong() ?: 0L
    }
}
