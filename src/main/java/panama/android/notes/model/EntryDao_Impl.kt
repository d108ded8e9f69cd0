/*
 * Stores Entry objects as rows of the `entry` table and reads them back, over the connection held
 * by the RoomDatabase passed in. Writes go through two adapters (an INSERT OR REPLACE that binds
 * all thirteen columns, and a delete keyed on id) or through single UPDATE/DELETE statements, and
 * each write runs in a writable transaction. Each fixed-query reader prepares its SQL, binds its
 * arguments, looks up column positions by name, steps through the rows and rebuilds each Entry
 * field by field through the three converter fields, then closes the statement in a finally block.
 * The raw-query readers pass each row to entityStatementConverter, which skips columns the query
 * did not return. LiveData readers run their query again whenever the entry table is reported as
 * changed.
 */
package panama.android.notes.model

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomRawQuery
import androidx.room.RoomSQLiteQuery.Companion.copyFrom
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import androidx.sqlite.db.SupportSQLiteQuery
import kotlin.reflect.KClass
import panama.android.notes.model.Entry.Section

/**
 * Every statement in this class runs on a connection taken from the database handle passed in
 * here. The converter fields are created once per instance and shared by the insert binder and all
 * the Entry readers, so a change to how one of them encodes a value changes both what is written
 * and how it is read back.
 */
public class EntryDao_Impl(
  private val __db: RoomDatabase,
) : EntryDao() {
  /**
   * Turns the sections list into the text held in the `text` column, and turns that text back into
   * a list. The insert binder, each fixed-query reader and entityStatementConverter all go through
   * this one instance, so what is written and what is read stay in the same format.
   */
  private val __sectionListConverter: SectionListConverter = SectionListConverter()

  /**
   * Encodes the flags wrapper as the Long held in the `flags` column and decodes it on read. The
   * SQL filters below test bits of that stored number with masks such as 2, 8, 1024 and 4096, so
   * they only select the intended rows while the numbers produced by flagsWrapperToLong keep the
   * same bit layout.
   */
  private val __flagsWrapperConverter: FlagsWrapperConverter = FlagsWrapperConverter()

  /**
   * Encodes the attachments list as text for the `attachments` column. getAllHavingAttachments
   * compares this stored text with the literal '[]', so whatever listToString writes for an empty
   * list decides which rows that query treats as having no attachments.
   */
  private val __stringListConverter: StringListConverter = StringListConverter()

  /**
   * With OR REPLACE, SQLite handles a new row that clashes with an existing row on a primary or
   * unique key by deleting the old row and inserting the new one. insertOrUpdate therefore both
   * creates entries and overwrites existing ones with the same id.
   */
  private val __insertAdapterOfEntry: EntityInsertAdapter<Entry> = object : EntityInsertAdapter<Entry>() {
    // The thirteen placeholders are filled by position, in the order the columns are named here.
    // The bind method below must use the same numbering: the column list, the placeholders and the
    // bind indexes have to change together.
    protected override fun createQuery(): String =
        "INSERT OR REPLACE INTO `entry` (`id`,`title`,`text`,`created_millis`,`last_modified_millis`,`flags`,`remind_millis`,`_order`,`category_num`,`remind_base_millis`,`remind_repeat_mode`,`attachments`,`uppercase_text`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)"

    // Binds one entity's values into the prepared INSERT. For example, index 3 is the third column
    // in the list, `text`, so the encoded sections land there. The converters run before binding,
    // so an exception thrown by a converter stops the insert before that row is executed.
    protected override fun bind(statement: SQLiteStatement, entity: Entry) {
      statement.bindText(1, entity.id)
      statement.bindText(2, entity.title)
      // The `sections` property is stored in the column named `text`, not in one named after the
      // property. Every reader below looks up "text" to find the sections for this reason.
      val _tmp: String = __sectionListConverter.listToString(entity.sections)
      statement.bindText(3, _tmp)
      statement.bindLong(4, entity.createdMillis)
      statement.bindLong(5, entity.lastModifiedMillis)
      // Flags are stored as one number, which is what lets the SQL in this class filter on them
      // with bitwise AND.
      val _tmp_1: Long = __flagsWrapperConverter.flagsWrapperToLong(entity.flags)
      statement.bindLong(6, _tmp_1)
      statement.bindLong(7, entity.remindMillis)
      statement.bindLong(8, entity.order)
      // categoryNum is an Int widened to Long for binding. The readers narrow it back with toInt,
      // which returns the original value for anything written from an Int.
      statement.bindLong(9, entity.categoryNum.toLong())
      statement.bindLong(10, entity.remindBaseMillis)
      statement.bindLong(11, entity.remindRepeatMode.toLong())
      // Attachments go through their own converter into the `attachments` column, the twelfth
      // placeholder.
      val _tmp_2: String = __stringListConverter.listToString(entity.attachments)
      statement.bindText(12, _tmp_2)
      // uppercaseText is bound exactly as the entity holds it. Nothing in this binder derives it
      // from the title or the sections.
      statement.bindText(13, entity.uppercaseText)
    }
  }

  /**
   * Deletes by primary id only. Every other field of the entity passed in is ignored, so an Entry
   * whose content is out of date still removes the stored row that has the same id. An id with no
   * matching row deletes nothing and raises no error.
   */
  private val __deleteAdapterOfEntry: EntityDeleteOrUpdateAdapter<Entry> = object : EntityDeleteOrUpdateAdapter<Entry>() {
    protected override fun createQuery(): String = "DELETE FROM `entry` WHERE `id` = ?"

    // The id is the only value bound, into the single placeholder of the WHERE clause.
    protected override fun bind(statement: SQLiteStatement, entity: Entry) {
      statement.bindText(1, entity.id)
    }
  }

  /**
   * Runs as a writable transaction: if inserting any element throws, the transaction is rolled
   * back and none of the list's rows are kept. The adapter executes one INSERT OR REPLACE per
   * element in list order, so when two elements share an id the later one is what remains. An
   * empty list writes nothing.
   */
  public override suspend fun insertOrUpdate(entries: List<Entry>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfEntry.insert(_connection, entries)
  }

  /**
   * Deletes the row whose id equals entry.id, inside a writable transaction.
   */
  public override suspend fun delete(entry: Entry): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfEntry.handle(_connection, entry)
  }

  /**
   * Runs one DELETE per element of the list inside a single writable transaction, so either all
   * the rows go or, on a failure, none do. An empty list changes nothing.
   */
  public override suspend fun delete(entries: List<Entry>): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfEntry.handleMultiple(_connection, entries)
  }

  /**
   * Read-only lookup without a transaction. It returns an Entry built from the first row whose id
   * matches, or null when no row matches.
   */
  public override suspend fun `get`(id: String): Entry? {
    val _sql: String = "SELECT * FROM entry WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (id == null) {
          _stmt.bindNull(1)
        } else {
          // Binds the id to the only placeholder, the right-hand side of `id = ?`.
          _stmt.bindText(1, id)
        }
        // getColumnIndexOrThrow fails when a column is missing from the result. A table without
        // any of the thirteen columns makes this read throw, rather than return an Entry with some
        // fields left unset.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        // The sections are read from the `text` column, matching where the insert binder puts
        // them.
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: Entry?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          // The stored text is decoded back into a list by the same converter instance the insert
          // used.
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          // The stored number is turned back into a FlagsWrapper. This is the inverse of the
          // encoding used at bind time.
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          // The column is read as Long and narrowed with toInt. Values that came from an Int come
          // back unchanged, while a larger stored number would keep only its low 32 bits.
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          // The attachments text becomes a mutable list, which is the type this reader assigns to
          // Entry.attachments.
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          // Builds the Entry with its no-argument constructor and then assigns each property.
          // Entry therefore has to keep a public no-argument constructor and settable properties
          // for this reader to compile.
          _result = Entry().apply {
            this.id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
        } else {
          // No matching row yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        // The statement is closed in finally, so it is released even when a converter throws
        // partway through building the Entry.
        _stmt.close()
      }
    }
  }

  /**
   * Returns LiveData that runs the same single-row lookup as get(id) and runs it again when the
   * entry table is invalidated. If no row has the id, the LiveData is given null even though the
   * declared type is LiveData<Entry>, so observers need to handle null.
   */
  public override fun getLive(id: String): LiveData<Entry> {
    val _sql: String = "SELECT * FROM entry WHERE id = ?"
    // tableNames lists only `entry`: a write to this table through the same database (including
    // insertOrUpdate, the deletes and replaceCategory) invalidates it and triggers a fresh query.
    // inTransaction = false runs the query without wrapping it in a transaction.
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("entry"),
      inTransaction = false,
    ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        if (id == null) {
          _stmt.bindNull(1)
        } else {
          // The id passed to getLive is captured by the lambda, so every re-run of the query binds
          // the same id.
          _stmt.bindText(1, id)
        }
        // Column positions are looked up again on each re-run, because every run prepares a new
        // statement.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: Entry?
        if (_stmt.step()) {
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          // A new Entry object is built on every re-run. Observers therefore receive a fresh
          // instance after each change to the table, even when this particular row did not change.
          _result = Entry().apply {
            this.id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
        } else {
          // Null is delivered whenever the id has no row, for example after the entry has been
          // deleted.
          _result = null
        }
        _result
      } finally {
        // Closing here matters because the lambda runs once per invalidation. An unclosed
        // statement would be left behind on each run.
        _stmt.close()
      }
    }
  }

  /**
   * Reads every row of the table with no ORDER BY, so the list comes in whatever order SQLite
   * returns the rows. Callers that need a particular order have to sort the result themselves.
   */
  public override fun getAll(): List<Entry> {
    val _sql: String = "SELECT * FROM entry"
    // performBlocking holds the calling thread until the query has finished, unlike the suspend
    // readers, which suspend the calling coroutine instead.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        // The result starts empty and only grows inside the loop, so an empty table produces an
        // empty list, never null.
        val _result: MutableList<Entry> = mutableListOf()
        // step returns true once for each row and false when the rows run out, so the loop builds
        // exactly one Entry per row.
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          // Each row becomes a separate Entry, so changing an item in the returned list does not
          // affect the others or the database until it is written back.
          _item = Entry().apply {
            id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
          // Items are appended in the order the rows are stepped, so the list keeps the row order
          // of the query.
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The mask 10 keeps only bits 8 and 2 of flags, and `= 8` requires bit 8 set with bit 2 clear.
   * For example flags 9 gives 9 & 10 = 8 and matches; flags 10 gives 10 and is excluded; flags 2
   * gives 2 and is excluded.
   */
  public override fun getAllInVault(): List<Entry> {
    val _sql: String = "SELECT * FROM entry WHERE ((flags & 10) = 8)"
    // This is a blocking read like getAll: it holds the calling thread until every matching row
    // has been built.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: MutableList<Entry> = mutableListOf()
        // Every row that passes the bit test is mapped the same way as in getAll. Only the WHERE
        // clause differs between the two methods.
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          _item = Entry().apply {
            id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects rows with bit 1024 of flags set, whatever the other bits are. For example flags 1025
   * gives 1025 & 1024 = 1024 > 0 and matches, while flags 1023 gives 0 and is excluded.
   */
  public override suspend fun getAllPinnedToStatusBar(): List<Entry> {
    val _sql: String = "SELECT * FROM entry WHERE ((flags & 1024) > 0)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: MutableList<Entry> = mutableListOf()
        // Each matching row becomes one Entry. A table with no such rows gives an empty list.
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          _item = Entry().apply {
            id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * STRFTIME('%s','now') gives the current time in whole seconds, and multiplying by 1000 turns it
   * into milliseconds, so fractions of a second are dropped. For example, at 12.7 s past the epoch
   * the bound is 12000, so a remind_millis of 12500 still counts as upcoming. The comparison is
   * strict, so a value equal to the bound is excluded.
   */
  public override suspend fun getAllHavingReminderOn(): List<Entry> {
    val _sql: String = "SELECT * FROM entry WHERE remind_millis > (STRFTIME('%s', 'now') * 1000)"
    // The bound is worked out by SQLite when the statement runs, not passed in, so the result
    // depends on the database clock at query time.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: MutableList<Entry> = mutableListOf()
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          _item = Entry().apply {
            id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Selects rows with bit 2 of flags set whose last_modified_millis is strictly below the
   * threshold. For example, with a threshold of 5000 a row modified at 4999 is returned and one
   * modified at 5000 is not.
   */
  public override suspend fun getOldTrash(thresholdMillis: Long): List<Entry> {
    val _sql: String = "SELECT * FROM entry WHERE ((flags & 2) > 0) AND last_modified_millis < ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // thresholdMillis fills the only placeholder, the right-hand side of `last_modified_millis
        // < ?`.
        _stmt.bindLong(_argIndex, thresholdMillis)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: MutableList<Entry> = mutableListOf()
        // Rows are mapped in full, the same way as in getAll, so callers receive complete Entry
        // objects.
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          _item = Entry().apply {
            id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getAllHavingAttachments(): List<Entry> {
    // A row is excluded when attachments is NULL or is exactly the text '[]'. Any other stored
    // text counts as having attachments, so the test relies on the attachments converter writing
    // an empty list as exactly '[]'.
    val _sql: String = "SELECT * FROM entry WHERE NOT (attachments IS NULL OR attachments = '[]')"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfSections: Int = getColumnIndexOrThrow(_stmt, "text")
        val _columnIndexOfCreatedMillis: Int = getColumnIndexOrThrow(_stmt, "created_millis")
        val _columnIndexOfLastModifiedMillis: Int = getColumnIndexOrThrow(_stmt, "last_modified_millis")
        val _columnIndexOfFlags: Int = getColumnIndexOrThrow(_stmt, "flags")
        val _columnIndexOfRemindMillis: Int = getColumnIndexOrThrow(_stmt, "remind_millis")
        val _columnIndexOfOrder: Int = getColumnIndexOrThrow(_stmt, "_order")
        val _columnIndexOfCategoryNum: Int = getColumnIndexOrThrow(_stmt, "category_num")
        val _columnIndexOfRemindBaseMillis: Int = getColumnIndexOrThrow(_stmt, "remind_base_millis")
        val _columnIndexOfRemindRepeatMode: Int = getColumnIndexOrThrow(_stmt, "remind_repeat_mode")
        val _columnIndexOfAttachments: Int = getColumnIndexOrThrow(_stmt, "attachments")
        val _columnIndexOfUppercaseText: Int = getColumnIndexOrThrow(_stmt, "uppercase_text")
        val _result: MutableList<Entry> = mutableListOf()
        // An Entry is built for each row that passes the filter. The attachments text is decoded
        // again here, even though SQL has already checked it.
        while (_stmt.step()) {
          val _item: Entry
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpSections: List<Section>
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfSections)
          _tmpSections = __sectionListConverter.stringToList(_tmp)
          val _tmpCreatedMillis: Long
          _tmpCreatedMillis = _stmt.getLong(_columnIndexOfCreatedMillis)
          val _tmpLastModifiedMillis: Long
          _tmpLastModifiedMillis = _stmt.getLong(_columnIndexOfLastModifiedMillis)
          val _tmpFlags: FlagsWrapper
          val _tmp_1: Long
          _tmp_1 = _stmt.getLong(_columnIndexOfFlags)
          _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
          val _tmpRemindMillis: Long
          _tmpRemindMillis = _stmt.getLong(_columnIndexOfRemindMillis)
          val _tmpOrder: Long
          _tmpOrder = _stmt.getLong(_columnIndexOfOrder)
          val _tmpCategoryNum: Int
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfCategoryNum).toInt()
          _tmpCategoryNum = _tmp_2
          val _tmpRemindBaseMillis: Long
          _tmpRemindBaseMillis = _stmt.getLong(_columnIndexOfRemindBaseMillis)
          val _tmpRemindRepeatMode: Int
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfRemindRepeatMode).toInt()
          _tmpRemindRepeatMode = _tmp_3
          val _tmpAttachments: MutableList<String>
          val _tmp_4: String
          _tmp_4 = _stmt.getText(_columnIndexOfAttachments)
          _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
          val _tmpUppercaseText: String
          _tmpUppercaseText = _stmt.getText(_columnIndexOfUppercaseText)
          _item = Entry().apply {
            id = _tmpId
            title = _tmpTitle
            sections = _tmpSections
            createdMillis = _tmpCreatedMillis
            lastModifiedMillis = _tmpLastModifiedMillis
            flags = _tmpFlags
            remindMillis = _tmpRemindMillis
            order = _tmpOrder
            categoryNum = _tmpCategoryNum
            remindBaseMillis = _tmpRemindBaseMillis
            remindRepeatMode = _tmpRemindRepeatMode
            attachments = _tmpAttachments
            uppercaseText = _tmpUppercaseText
          }
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getCountNotInTrashOrArchive(): Int {
    // In SQLite, & binds more tightly than >, so this reads NOT ((flags & 4098) > 0). 4098 is 4096
    // + 2, so a row is counted only when both of those bits are clear. For example flags 4096 and
    // flags 2 are both excluded, while flags 1 is counted.
    val _sql: String = "SELECT COUNT(*) FROM entry WHERE NOT (flags & 4098 > 0)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) produces a single row. Its value is read as Long and narrowed to Int.
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * MAX over an empty table still produces one row, holding NULL. The isNull check turns that into
   * a null result, so callers can tell "no entries" apart from a largest order of 0.
   */
  public override suspend fun getMaxOrder(): Long? {
    val _sql: String = "SELECT MAX(_order) FROM entry"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long?
        if (_stmt.step()) {
          val _tmp: Long?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0)
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LiveData holding the same count that getAllHavingReminderOn would return as a list. It is
   * worked out again whenever the entry table is invalidated. The seconds-based time bound is also
   * recomputed only at those moments, so a reminder time that passes without any write to the
   * table does not change the emitted count until the next write.
   */
  public override fun getCountHavingReminderOnLiveData(): LiveData<Int> {
    val _sql: String = "SELECT COUNT(*) FROM entry WHERE remind_millis > (STRFTIME('%s', 'now') * 1000)"
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("entry"),
      inTransaction = false,
    ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row with one DELETE in a writable transaction, without going through the delete
   * adapter. LiveData built on the entry table is invalidated by this write like any other.
   */
  public override suspend fun deleteAll(): Unit {
    val _sql: String = "DELETE FROM entry"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single step executes the DELETE. There are no result rows to read, so its return
        // value is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Moves every entry from one category number to another, blocking the calling thread. If the two
   * numbers are equal, the matching rows are rewritten with the value they already hold. If no row
   * has fromCategoryNum, nothing changes.
   */
  public override fun replaceCategory(fromCategoryNum: Int, toCategoryNum: Int): Unit {
    val _sql: String = "UPDATE entry SET category_num = ? WHERE category_num = ?"
    return performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Placeholder 1 is the new value in SET and placeholder 2 is the old value in WHERE.
        // Swapping these two bindings would move entries in the opposite direction.
        _stmt.bindLong(_argIndex, toCategoryNum.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, fromCategoryNum.toLong())
        // One step executes the UPDATE for all matching rows at once.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Runs caller-supplied SQL and its arguments as a read-only query. copyFrom takes the SQL and
   * bound arguments from the SupportSQLiteQuery into Room's own query type. The rows are mapped by
   * column name, so the query may select a subset of the columns.
   */
  public override suspend fun `get`(rawQuery: SupportSQLiteQuery): List<Entry> {
    val _internalQuery: RoomRawQuery = copyFrom(rawQuery).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The arguments captured from the raw query are bound before the first step. Stepping
        // earlier would run the SQL with its placeholders unbound.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<Entry> = mutableListOf()
        while (_stmt.step()) {
          val _item: Entry
          // Each row goes through entityStatementConverter, which looks up the column positions
          // again for every row and leaves any column the query did not return at Entry's default
          // value.
          _item = _stmt.entityStatementConverter()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LiveData over a caller-supplied query. It is invalidated only by changes to `entry`, so if the
   * raw SQL also reads other tables, changes to those tables do not trigger a new query.
   * inTransaction = true runs each re-run inside a transaction.
   */
  public override fun getLive(rawQuery: SupportSQLiteQuery): LiveData<List<Entry>> {
    val _internalQuery: RoomRawQuery = copyFrom(rawQuery).toRoomRawQuery()
    val _sql: String = _internalQuery.sql
    return __db.invalidationTracker.createLiveData(
      tableNames = arrayOf("entry"),
      inTransaction = true,
    ) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The arguments copied at creation are bound again on every re-run, because each run
        // prepares a new statement.
        _internalQuery.getBindingFunction().invoke(_stmt)
        val _result: MutableList<Entry> = mutableListOf()
        while (_stmt.step()) {
          val _item: Entry
          // Each row is mapped by column name, so a projection that omits columns still yields
          // Entry objects, with the omitted fields at their defaults.
          _item = _stmt.entityStatementConverter()
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Builds an Entry from whatever columns the current row has. getColumnIndex returns -1 for a
   * column that is absent, rather than throwing, which is what lets raw queries select any subset
   * of the thirteen columns or add columns of their own.
   */
  private fun SQLiteStatement.entityStatementConverter(): Entry {
    val _columnIndexOfIdIndex: Int = getColumnIndex(this, "id")
    val _columnIndexOfTitleIndex: Int = getColumnIndex(this, "title")
    val _columnIndexOfSectionsIndex: Int = getColumnIndex(this, "text")
    val _columnIndexOfCreatedMillisIndex: Int = getColumnIndex(this, "created_millis")
    val _columnIndexOfLastModifiedMillisIndex: Int = getColumnIndex(this, "last_modified_millis")
    val _columnIndexOfFlagsIndex: Int = getColumnIndex(this, "flags")
    val _columnIndexOfRemindMillisIndex: Int = getColumnIndex(this, "remind_millis")
    val _columnIndexOfOrderIndex: Int = getColumnIndex(this, "_order")
    val _columnIndexOfCategoryNumIndex: Int = getColumnIndex(this, "category_num")
    val _columnIndexOfRemindBaseMillisIndex: Int = getColumnIndex(this, "remind_base_millis")
    val _columnIndexOfRemindRepeatModeIndex: Int = getColumnIndex(this, "remind_repeat_mode")
    val _columnIndexOfAttachmentsIndex: Int = getColumnIndex(this, "attachments")
    val _columnIndexOfUppercaseTextIndex: Int = getColumnIndex(this, "uppercase_text")
    // The Entry is created before any column is read, so its constructor defaults remain for every
    // column the query left out.
    val _item: Entry = Entry()
    // Each property is assigned only when its column was found. With -1 the assignment is skipped
    // and the property keeps its default.
    if (_columnIndexOfIdIndex != -1) {
      val _tmpId: String
      _tmpId = getText(_columnIndexOfIdIndex)
      _item.id = _tmpId
    }
    if (_columnIndexOfTitleIndex != -1) {
      val _tmpTitle: String
      _tmpTitle = getText(_columnIndexOfTitleIndex)
      _item.title = _tmpTitle
    }
    if (_columnIndexOfSectionsIndex != -1) {
      val _tmpSections: List<Section>
      val _tmp: String
      _tmp = getText(_columnIndexOfSectionsIndex)
      // The sections come from the `text` column here as well, and are decoded by the shared
      // converter.
      _tmpSections = __sectionListConverter.stringToList(_tmp)
      _item.sections = _tmpSections
    }
    if (_columnIndexOfCreatedMillisIndex != -1) {
      val _tmpCreatedMillis: Long
      _tmpCreatedMillis = getLong(_columnIndexOfCreatedMillisIndex)
      _item.createdMillis = _tmpCreatedMillis
    }
    if (_columnIndexOfLastModifiedMillisIndex != -1) {
      val _tmpLastModifiedMillis: Long
      _tmpLastModifiedMillis = getLong(_columnIndexOfLastModifiedMillisIndex)
      _item.lastModifiedMillis = _tmpLastModifiedMillis
    }
    if (_columnIndexOfFlagsIndex != -1) {
      val _tmpFlags: FlagsWrapper
      val _tmp_1: Long
      _tmp_1 = getLong(_columnIndexOfFlagsIndex)
      // Flags are decoded from their stored number only when the `flags` column is present.
      _tmpFlags = __flagsWrapperConverter.longToFlagsWrapper(_tmp_1)
      _item.flags = _tmpFlags
    }
    if (_columnIndexOfRemindMillisIndex != -1) {
      val _tmpRemindMillis: Long
      _tmpRemindMillis = getLong(_columnIndexOfRemindMillisIndex)
      _item.remindMillis = _tmpRemindMillis
    }
    if (_columnIndexOfOrderIndex != -1) {
      val _tmpOrder: Long
      _tmpOrder = getLong(_columnIndexOfOrderIndex)
      _item.order = _tmpOrder
    }
    if (_columnIndexOfCategoryNumIndex != -1) {
      val _tmpCategoryNum: Int
      val _tmp_2: Int
      // The same Long-to-Int narrowing as in the fixed readers applies here.
      _tmp_2 = getLong(_columnIndexOfCategoryNumIndex).toInt()
      _tmpCategoryNum = _tmp_2
      _item.categoryNum = _tmpCategoryNum
    }
    if (_columnIndexOfRemindBaseMillisIndex != -1) {
      val _tmpRemindBaseMillis: Long
      _tmpRemindBaseMillis = getLong(_columnIndexOfRemindBaseMillisIndex)
      _item.remindBaseMillis = _tmpRemindBaseMillis
    }
    if (_columnIndexOfRemindRepeatModeIndex != -1) {
      val _tmpRemindRepeatMode: Int
      val _tmp_3: Int
      _tmp_3 = getLong(_columnIndexOfRemindRepeatModeIndex).toInt()
      _tmpRemindRepeatMode = _tmp_3
      _item.remindRepeatMode = _tmpRemindRepeatMode
    }
    if (_columnIndexOfAttachmentsIndex != -1) {
      val _tmpAttachments: MutableList<String>
      val _tmp_4: String
      _tmp_4 = getText(_columnIndexOfAttachmentsIndex)
      // Attachments are decoded only when the query returned that column. Otherwise the Entry
      // keeps its default attachments list.
      _tmpAttachments = __stringListConverter.stringToList(_tmp_4)
      _item.attachments = _tmpAttachments
    }
    if (_columnIndexOfUppercaseTextIndex != -1) {
      val _tmpUppercaseText: String
      _tmpUppercaseText = getText(_columnIndexOfUppercaseTextIndex)
      _item.uppercaseText = _tmpUppercaseText
    }
    // The returned Entry may be only partly filled, depending on which columns the raw query
    // selected.
    return _item
  }

  /**
   * Declares the converter classes this DAO expects to be supplied from outside.
   */
  public companion object {
    /**
     * The list is empty because the three converters used here are created by this class as its
     * own fields rather than provided to it.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
