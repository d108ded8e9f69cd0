/*
 * Declares the Room data access methods for the entry table, which Room implements at build time.
 * Suspend methods run as coroutines, LiveData methods re-run their query whenever the entry table
 * changes, and the remaining plain methods block the calling thread. The raw-query pair runs the
 * queries built by EntriesFilter.asRawQuery and names Entry as the observed table, so Room knows
 * when to refresh them.
 */
package panama.android.notes.model

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery
import javax.inject.Singleton

@Singleton
@Dao
abstract class EntryDao {

  @Query("SELECT * FROM entry")
  abstract fun getAll(): List<Entry>

  @Query("SELECT * FROM entry WHERE (flags & 8) > 0")
  abstract fun getAllInVault(): List<Entry>

  /**
   * MAX over an empty table is NULL, so this returns null when there are no entries.
   */
  @Query("SELECT MAX(_order) FROM entry")
  abstract suspend fun getMaxOrder(): Long?

  @Query(
    "SELECT COUNT(id) FROM entry " +
        "WHERE ((flags & 4106) = 0)"
  )
  /**
   * Uses the same 4106 mask condition as EntriesFilter's STATE_NORMAL, so it counts the rows a
   * normal list shows before search or category narrowing.
   */
  abstract suspend fun getCountNotInTrashOrArchive(): Int

  @Query(
    "SELECT COUNT(id) FROM entry " +
        "WHERE (remind_millis > (STRFTIME('%s', 'now') * 1000))"
  )
  /**
   * Counts every row with a future reminder, whatever its flags. The time is read when the query
   * runs, and the LiveData re-runs only after writes to the table.
   */
  abstract fun getCountHavingReminderOnLiveData(): LiveData<Int>

  @Query(
    "SELECT * FROM entry " +
        "WHERE (attachments IS NOT NULL) AND (attachments <> '[]')"
  )
  /**
   * Skips both NULL and the literal text '[]' in the attachments column.
   */
  abstract suspend fun getAllHavingAttachments(): List<Entry>

  @Query(
    "SELECT * FROM entry " +
        "WHERE (remind_millis > (STRFTIME('%s', 'now') * 1000)) " +
        "AND ((flags & 4106) = 0)"
  )
  abstract suspend fun getAllHavingReminderOn(): List<Entry>

  /**
   * FLAG_PINNED_TO_STATUS_BAR is joined into the annotation text, so it must be a compile-time constant.
   */
  @Query(
    "SELECT * FROM entry " +
        "WHERE ((flags & " + FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR + ") > 0) " +
        "AND ((flags & 4106) = 0)"
  )
  abstract suspend fun getAllPinnedToStatusBar(): List<Entry>

  @Query("SELECT * FROM entry WHERE id = :id LIMIT 1")
  abstract suspend fun get(id: String): Entry?

  @Query("SELECT * FROM entry WHERE id = :id LIMIT 1")
  abstract fun getLive(id: String): LiveData<Entry>

  @RawQuery(observedEntities = [Entry::class])
  abstract suspend fun get(
    rawQuery: SupportSQLiteQuery
  ): List<Entry>

  @RawQuery(observedEntities = [Entry::class])
  abstract fun getLive(
    rawQuery: SupportSQLiteQuery
  ): LiveData<List<Entry>>

  /**
   * REPLACE lets one call insert new rows and overwrite rows whose id already exists.
   */
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  abstract suspend fun insertOrUpdate(entries: List<Entry>)

  @Query("DELETE FROM entry")
  abstract suspend fun deleteAll()

  /**
   * Room deletes by primary key, so only the id of the passed entry matters.
   */
  @Delete
  abstract suspend fun delete(entry: Entry)

  @Delete
  abstract suspend fun delete(entries: List<Entry>)

  /**
   * Not suspend, so it blocks its caller and must run off the main thread unless the database
   * allows main-thread queries.
   */
  @Query("UPDATE entry SET category_num = :toCategoryNum WHERE category_num = :fromCategoryNum")
  abstract fun replaceCategory(fromCategoryNum: Int, toCategoryNum: Int)

  /**
   * The comparison is strict: with thresholdMillis 1000, a trashed row last modified at 999 is
   * returned, and one at 1000 is not.
   */
  @Query("SELECT * FROM entry WHERE ((flags & 2) > 0) AND (last_modified_millis < :thresholdMillis)")
  abstract suspend fun getOldTrash(thresholdMillis: Long): List<Entry>
}
