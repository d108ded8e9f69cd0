/*
 * Declares the Room database over the entry table, with converters for string and section lists,
 * and the hand-written migrations from version 8 to 10. Both migrations rebuild the table the same
 * way: create entry_tmp, copy the rows across, drop entry, then rename entry_tmp, because SQLite
 * cannot change column constraints in place. The 8→9 step also renames _id to id and color_num to
 * category_num, derives uppercase_text per row, and creates a sequence table seeded from the
 * largest _order. The 9→10 step only makes the text columns NOT NULL.
 */
package panama.android.notes.model

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [(Entry::class)], version = AppDatabase.DB_VERSION, exportSchema = false)
@TypeConverters(StringListConverter::class, SectionListConverter::class)
abstract class AppDatabase : RoomDatabase() {

    companion object {
        /**
         * The newest migration here ends at 10, matching this value.
         */
        const val DB_VERSION = 10
        val MIGRATION_8_9 = object : Migration(8, 9) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rebuild the entry table with the new column layout, fill the uppercase text and
                // generate a sequence table with the max value of order.
                database.run {
                    // NOT NULL constraint should be set on each column but SQLite doesn't support
                    // altering for adding/changing columns.
                    execSQL("""CREATE TABLE entry_tmp (
                        id text not null primary key,
                        title text,
                        text text,
                        created_millis integer not null,
                        last_modified_millis integer not null,
                        flags integer not null,
                        remind_millis integer not null,
                        _order integer not null,
                        category_num integer not null,
                        remind_base_millis integer not null,
                        remind_repeat_mode integer not null,
                        attachments text,
                        uppercase_text text
                        );""".trimIndent())
                    // COALESCE turns nulls into 0 so rows pass the new NOT NULL integer columns;
                    // uppercase_text starts empty and is filled row by row below.
                    execSQL("""INSERT INTO entry_tmp
                      SELECT _id,
                             title,
                             text,
                             COALESCE(created_millis, 0),
                             COALESCE(last_modified_millis, 0),
                             COALESCE(flags, 0),
                             COALESCE(remind_millis, 0),
                             COALESCE(_order, 0),
                             COALESCE(color_num, 0),
                             COALESCE(remind_base_millis, 0),
                             COALESCE(remind_repeat_mode, 0),
                             attachments,
                             ''
                        from entry;""".trimIndent())
                    // The drop must come before the rename, since entry_tmp cannot take the name
                    // entry while the old table still holds it.
                    execSQL("DROP TABLE entry;")
                    execSQL("ALTER TABLE entry_tmp RENAME TO entry;")

                    // Compute uppercase text with section list
                    val converter = SectionListConverter()
                    // Runs after the rename, so it reads the rebuilt table through its new id
                    // column. On an empty table moveToFirst leaves the cursor past the last row
                    // and the loop body never runs.
                    database.query("SELECT id, title, text from entry").use {
                        it.moveToFirst()
                        while (!it.isAfterLast) {
                            val id = it.getString(0)
                            // A null title is treated as empty; the text column is parsed into
                            // sections by SectionListConverter, and both go to
                            // EntryRepository.buildUppercaseText.
                            val title = it.getString(1) ?: ""
                            val sections = converter.stringToList(it.getString(2))
                            database.execSQL("UPDATE entry set uppercase_text = ? WHERE id = ?",
                                    arrayOf(EntryRepository.buildUppercaseText(title, sections), id))
                            it.moveToNext()
                        }
                    }

                    // Create sequence table with max of order inside entries.
                    // If no entry, it sets 1.
                    execSQL("""CREATE TABLE sequence (
                      name text not null primary key,
                      value integer not null
                      );""".trimIndent())
                    // Example: entries with _order 3, 7 and 12 seed entry_order with 12; with no
                    // entries MAX yields null and the value becomes 1.
                    execSQL("""INSERT INTO sequence (name, value)
                      VALUES ('entry_order', (SELECT COALESCE(MAX(_order), 1) FROM entry));""")
                }
            }
        }

        val MIGRATION_9_10 = (object : Migration(9, 10) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Rebuild the entry table so that the text columns are NOT NULL.
                database.run {
                    // NOT NULL constraint should be set on each column but SQLite doesn't support
                    // altering for adding/changing columns.
                    execSQL("""CREATE TABLE entry_tmp (
                        id text not null primary key,
                        title text not null,
                        text text not null,
                        created_millis integer not null,
                        last_modified_millis integer not null,
                        flags integer not null,
                        remind_millis integer not null,
                        _order integer not null,
                        category_num integer not null,
                        remind_base_millis integer not null,
                        remind_repeat_mode integer not null,
                        attachments text not null,
                        uppercase_text text not null
                        );""".trimIndent())
                    // Integer columns and uppercase_text are copied without COALESCE, so any null
                    // left in them would make this insert fail against the NOT NULL columns.
                    execSQL("""INSERT INTO entry_tmp
                      SELECT id,
                             COALESCE(title, ""),
                             COALESCE(text, ""),
                             created_millis,
                             last_modified_millis,
                             flags,
                             remind_millis,
                             _order,
                             category_num,
                             remind_base_millis,
                             remind_repeat_mode,
                             COALESCE(attachments, ""),
                             uppercase_text
                        from entry;""".trimIndent())
                    execSQL("DROP TABLE entry;")
                    execSQL("ALTER TABLE entry_tmp RENAME TO entry;")
                }
            }
        })
    }

    /**
     * Room supplies the implementations of these abstract accessors.
     */
    abstract fun entryDao(): EntryDao
    abstract fun sequenceDao(): SequenceDao
}
