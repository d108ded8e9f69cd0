/*
 * Keeps an attachment viewer's current position in bounds and publishes a "current of total"
 * subtitle, building on the note state from NoteViewModel. Removing an attachment records an undo
 * point, saves, and re-applies the position. Undo restores that position from the token. Callers
 * should route every position change through setPosition so that the subtitle and the position
 * stay in step.
 */
package panama.android.notes

import android.app.Application
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import panama.android.notes.model.Entry

class AttachmentViewerViewModel(application: Application, initialEntry: Entry) : NoteViewModel(application, initialEntry) {
    private val _position = MutableLiveData<Int>()
    private val _subtitle = MutableLiveData<String>()

    val subtitle: LiveData<String>
        get() = _subtitle

    val position: LiveData<Int>
        get() = _position

    init {
        titleText.value = initialEntry.readableTitle
        _position.value = 0
    }

    /**
     * Clamps only from above, at the last index. For example, with 3 attachments, a request for 5
     * becomes 2 and the subtitle gets 3 and 3. With an empty list, the position becomes -1 and the
     * subtitle gets 0 and 0.
     */
    fun setPosition(position: Int) {
        val size = attachments.value?.size ?: 0
        val coercedPosition = position.coerceAtMost(size - 1)
        _subtitle.value = getString(R.string.attachments_title, coercedPosition + 1, size)
        _position.value = coercedPosition
    }

    fun removeAttachment(position: Int) {
        // The undo point is taken before removal so that its snapshot still holds the attachment.
        _undoPoint.value = createUndoPoint(getString(R.string.attachments_deleted_message))

        val at = _attachments.value
        if (at != null && position < at.size) {
            attachmentManager.touchAttachment(at[position])
            _attachments.value = at.toMutableList().also { it.removeAt(position) }
        }

        // Stores the removed index in the undo bundle so that undo can return the viewer to the
        // same place.
        undoPoint.value?.second?.bundle?.putInt(UNDO_KEY_POSITION, position)

        save()
        // Re-clamps against the shorter list. For example, removing index 2 of 3 leaves 2 items,
        // so the position becomes 1.
        setPosition(position)
    }

    override fun undo(token: Parcelable?) {
        super.undo(token)

        save()
        // Assumes the token is always an UndoToken carrying the position stored by
        // removeAttachment.
        setPosition((token as UndoToken).bundle.getInt(UNDO_KEY_POSITION))
    }

    companion object {
        private const val UNDO_KEY_POSITION = "position"
    }
}
