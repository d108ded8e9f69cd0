/*
 * Hands out increasing numbers for named counters kept in the sequence table; getNext bumps the
 * stored value and then reads it back, and its transaction keeps both steps together.
 */
package panama.android.notes.model

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction

/**
 * Access methods for sequences.
 */
@Dao
abstract class SequenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertOrUpdate(sequence: Sequence)

    @Transaction
    open suspend fun getNext(name: String): Long {
        incrementSequence(name)
        return getSequenceValue(name)
    }

    @Query("SELECT value FROM sequence WHERE name = :name")
    abstract fun getSequenceValue(name: String): Long

    @Query("UPDATE sequence SET value=value+1 WHERE name = :name")
    abstract fun incrementSequence(name: String)

}
