package panama.android.notes.model

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Utility sequence value kept in the database.
 */

@Entity
class Sequence (
    @PrimaryKey
    var name: String,
    var value: Long,
)
