/*
 * Room's generated implementation of SequenceDao. Writes and reads go through performBlocking,
 * whose flags ask for a read-only connection for the query and a transaction for the insert and
 * the update. Each query prepares a statement, binds the name as its only argument, steps it and
 * closes it in a finally block. getNext wraps the inherited two-step logic in a suspending
 * transaction, so the increment and the read use the same transaction.
 */
package panama.android.notes.model

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("ktlint:standard:function-naming", "RedundantVisibilityModifier")
public class SequenceDao_Impl(
    private val __db: RoomDatabase,
) : SequenceDao() {
    private val __insertAdapterOfSequence: EntityInsertAdapter<Sequence> =
        object : EntityInsertAdapter<Sequence>() {
            // With REPLACE, a row whose name already exists is swapped for the new one, so
            // insertOrUpdate sets the counter to an exact value.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `sequence` (`name`,`value`) VALUES (?,?)"

            protected override fun bind(
                statement: SQLiteStatement,
                entity: Sequence,
            ) {
                // Bind indexes are 1-based and follow the column order in the query above.
                statement.bindText(1, entity.name)
                statement.bindLong(2, entity.value)
            }
        }

    public override
        fun insertOrUpdate(sequence: Sequence) {
        performBlocking(__db, false, true) { _connection ->
            __insertAdapterOfSequence.insert(_connection, sequence)
        }
    }

    public override suspend fun getNext(name: String): Long =
        performInTransactionSuspending(__db) {
            // The parent body calls this class's incrementSequence and getSequenceValue, and they
            // run inside the transaction opened here.
            super@SequenceDao_Impl.getNext(name)
        }

    public override fun getSequenceValue(name: String): Long {
        val _sql: String = "SELECT value FROM sequence WHERE name = ?"
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, name)
                val _result: Long
                // If no row matches, the query yields nothing and 0 is returned. For example,
                // getNext("x") with no row "x": the update changes nothing and the result is 0.
                if (_stmt.step()) {
                    val _tmp: Long
                    _tmp = _stmt.getLong(0)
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

    public override fun incrementSequence(name: String) {
        val _sql: String = "UPDATE sequence SET value=value+1 WHERE name = ?"
        performBlocking(__db, false, true) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                var _argIndex: Int = 1
                _stmt.bindText(_argIndex, name)
                // Running the update for a name with no row affects zero rows and raises no error.
                _stmt.step()
            } finally {
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * No type converters are needed, because the entity only has a text column and a long
         * column.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
