/*
 * Gives Room the concrete AppDatabase: the delegate creates and checks the schema, the
 * invalidation tracker is set up, and EntryDao and SequenceDao are handed out. Room asks
 * createOpenDelegate for the callbacks it runs when opening the file: createAllTables for a new
 * file, onPreMigrate before migrations, onValidateSchema to confirm the tables, and onOpen once
 * the connection is ready. The table names in the delegate, the invalidation tracker and
 * clearAllTables must agree, because each is a separate list of the same two tables. Each DAO is
 * built once per database instance, on first request.
 */
package panama.android.notes.model

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import kotlin.Lazy
import kotlin.reflect.KClass

/**
 * Written by hand in the shape room-compiler 2.7 generates (no annotation processor runs). Room
 * finds it by name from Room.databaseBuilder(..., AppDatabase::class.java, ...).
 *
 * The schema is the one MIGRATION_9_10 leaves: table entry (13 columns, all NOT NULL) and table
 * sequence, which the migrations, SequenceDao and RoomModule's onCreate callback use even though
 * @Database lists only Entry.
 */
@Suppress("ktlint:standard:function-naming", "RedundantVisibilityModifier")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on first access and reused afterwards. Kotlin's default lazy is synchronized, so
   * concurrent first calls still produce one instance.
   */
  private val _entryDao: Lazy<EntryDao> = lazy {
    EntryDao_Impl(this)
  }

  /**
   * Same one-instance rule as _entryDao.
   */
  private val _sequenceDao: Lazy<SequenceDao> = lazy {
    SequenceDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Room compares version 10 with the file's stored version to decide whether to create, migrate
    // or just open. The same hash serves as both the identity hash and the legacy hash.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(10, IDENTITY_HASH, IDENTITY_HASH) {
      public override fun createAllTables(connection: SQLiteConnection) {
        // All thirteen columns are NOT NULL with no default, so every insert must supply each
        // value. The key is the TEXT id, so SQLite never assigns row keys itself.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `entry` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `text` TEXT NOT NULL, `created_millis` INTEGER NOT NULL, `last_modified_millis` INTEGER NOT NULL, `flags` INTEGER NOT NULL, `remind_millis` INTEGER NOT NULL, `_order` INTEGER NOT NULL, `category_num` INTEGER NOT NULL, `remind_base_millis` INTEGER NOT NULL, `remind_repeat_mode` INTEGER NOT NULL, `attachments` TEXT NOT NULL, `uppercase_text` TEXT NOT NULL, PRIMARY KEY(`id`))")
        // One row per counter name; a second row with the same name violates the primary key.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `sequence` (`name` TEXT NOT NULL, `value` INTEGER NOT NULL, PRIMARY KEY(`name`))")
        // Room's own bookkeeping table. IF NOT EXISTS lets this run on a file that already has it.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // INSERT OR REPLACE keeps a single row, keyed 42, holding the hash that later opens
        // compare with the code's hash.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
      }

      // Drops only the two data tables and leaves room_master_table. createAllTables can rebuild
      // them afterwards because it uses IF NOT EXISTS.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `entry`")
        connection.execSQL("DROP TABLE IF EXISTS `sequence`")
      }

      // Intentionally empty: the tables already exist at this point.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Must run on every open so that writes on this connection reach the tracker, and through
        // it the LiveData observers of entry.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Drops any of Room's FTS content sync triggers before migrations run; the schema declares
        // no FTS tables, and the shadow table map in createInvalidationTracker is empty to match.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Room calls this to check the file's tables against the expected shape, including after
      // migrations. An invalid result makes the open fail with the message built here.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsEntry: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, declared type, NOT NULL, position in the primary key (1
        // for the first key column, 0 for no key), default value and origin. Example: id is TEXT,
        // NOT NULL, key position 1, with no default.
        _columnsEntry.put("id", TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("title", TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("text", TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("created_millis", TableInfo.Column("created_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("last_modified_millis", TableInfo.Column("last_modified_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("flags", TableInfo.Column("flags", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("remind_millis", TableInfo.Column("remind_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("_order", TableInfo.Column("_order", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("category_num", TableInfo.Column("category_num", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("remind_base_millis", TableInfo.Column("remind_base_millis", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("remind_repeat_mode", TableInfo.Column("remind_repeat_mode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("attachments", TableInfo.Column("attachments", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsEntry.put("uppercase_text", TableInfo.Column("uppercase_text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Both sets are empty, so the expected table has no foreign keys and no indices. An extra
        // index in the file makes the comparison fail.
        val _foreignKeysEntry: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesEntry: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoEntry: TableInfo = TableInfo("entry", _columnsEntry, _foreignKeysEntry, _indicesEntry)
        // Reads the live table's columns, keys and indices from the connection.
        val _existingEntry: TableInfo = read(connection, "entry")
        // Any difference, such as a column a migration left nullable, returns at once, and
        // sequence is then not checked.
        if (!_infoEntry.equals(_existingEntry)) {
          // The message names the table and its entity, then prints the expected and found
          // descriptions one after the other.
          return RoomOpenDelegate.ValidationResult(false, """entry(panama.android.notes.model.Entry).
              | Expected:
              |""".trimMargin() + _infoEntry + """
              |
              | Found:
              |""".trimMargin() + _existingEntry)
        }
        // The same check for sequence: name is the single TEXT key column and value an INTEGER,
        // both NOT NULL, with no keys to other tables and no indices.
        val _columnsSequence: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSequence.put("name", TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsSequence.put("value", TableInfo.Column("value", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysSequence: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSequence: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSequence: TableInfo = TableInfo("sequence", _columnsSequence, _foreignKeysSequence, _indicesSequence)
        val _existingSequence: TableInfo = read(connection, "sequence")
        if (!_infoSequence.equals(_existingSequence)) {
          return RoomOpenDelegate.ValidationResult(false, """sequence(panama.android.notes.model.Sequence).
              | Expected:
              |""".trimMargin() + _infoSequence + """
              |
              | Found:
              |""".trimMargin() + _existingSequence)
        }
        // Reached only when both tables match exactly.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * LiveData queries (EntryDao_Impl.getLive, getCountHavingReminderOnLiveData) observe "entry".
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    // There are no FTS shadow tables and no database views, so both maps stay empty.
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Writes to the tables listed here notify observers. A table the delegate creates but this
    // list leaves out would change without notifying anyone.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "entry", "sequence")
  }

  public override fun clearAllTables() {
    // false means there are no foreign keys to defer, which matches the empty foreign key sets in
    // onValidateSchema. Rows are deleted, but the tables themselves remain.
    super.performClear(false, "entry", "sequence")
  }

  /**
   * Maps each DAO to the converter classes its implementation needs, so Room can check them
   * against the converters supplied to the builder.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(EntryDao::class, EntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(SequenceDao::class, SequenceDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // There are no automatic migrations, so this set of specs is empty. Every version step up to
    // 10 relies on an explicit Migration.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    // Empty, matching the empty spec set above.
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Each call returns the same EntryDao instance, created by the lazy on first use.
   */
  public override fun entryDao(): EntryDao = _entryDao.value

  /**
   * Each call returns the same SequenceDao instance, created by the lazy on first use.
   */
  public override fun sequenceDao(): SequenceDao = _sequenceDao.value

  private companion object {
    /**
     * No schema export or generated impl of the original build exists, so this hash cannot be the
     * original one. Fresh installs and databases migrated from 8 or 9 are stamped with it.
     */
    const val IDENTITY_HASH: String = "6c1f3e7a2b9d4c058e71a3f2d9b46e10"
  }
}
