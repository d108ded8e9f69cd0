/*
 * Carries the package-private filter that NoteDatabase.queryEntries hands to the repository.
 */
package panama.android.notes.data;

import panama.android.notes.model.EntriesFilter;

/**
 * Which notes NoteDatabase.queryEntries returns. A new query has an empty filter, which selects
 * all notes in any state.
 */
public class NoteQuery {
    final EntriesFilter filter = new EntriesFilter();
}
