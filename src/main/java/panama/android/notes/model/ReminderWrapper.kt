/*
 * Immutable snapshot of an entry's reminder fields (base time, next time and repeat mode),
 * compared by value. NONE holds all zeros.
 */
package panama.android.notes.model

import android.text.format.DateUtils

class ReminderWrapper(
   val remindBaseMillis: Long,
   val remindMillis: Long,
   val repeatMode: Int
) {
   constructor(entry: Entry) : this(
      entry.remindBaseMillis,
      entry.remindMillis,
      entry.remindRepeatMode
   )

   fun isRepeating(): Boolean {
      // Any positive repeat mode counts as repeating.
      return repeatMode > 0
   }

   fun isActive(): Boolean {
      // A repeating reminder stays active even after its time has passed. A one-shot reminder is
      // active only while remindMillis is in the future, so NONE is inactive.
      return remindMillis > System.currentTimeMillis() || isRepeating()
   }

   override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || javaClass != other.javaClass) return false
      val that = other as ReminderWrapper
      if (remindBaseMillis != that.remindBaseMillis) return false
      if (remindMillis != that.remindMillis) return false
      return repeatMode == that.repeatMode
   }

   override fun hashCode(): Int {
      // Each Long is folded to an Int and combined with the usual multiplier 31.
      var result = (remindBaseMillis xor (remindBaseMillis ushr 32)).toInt()
      result = 31 * result + (remindMillis xor (remindMillis ushr 32)).toInt()
      result = 31 * result + repeatMode
      return result
   }

   // rounds down to the full minute
   val remindMillisToTheMinute: Long
      get() = remindMillis / DateUtils.MINUTE_IN_MILLIS * DateUtils.MINUTE_IN_MILLIS

   companion object {
      val NONE = ReminderWrapper(0, 0, 0)
   }
}
