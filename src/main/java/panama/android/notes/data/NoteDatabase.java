/*
 * Adapts the suspending EntryRepository to plain blocking calls for the key/value backup.
 * getInstance wraps the repository taken from the App. saveEntries unwraps NoteEntry objects to
 * Entry, and queryEntries wraps Entry results back into NoteEntry. Every repository call goes
 * through block, which runs it with runBlocking on the calling thread and turns an interruption
 * into InterruptedIOException.
 */
package panama.android.notes.data;

import android.content.Context;

import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import panama.android.notes.App;
import panama.android.notes.model.Entry;
import panama.android.notes.model.EntryRepository;

/**
 * The notes as the key/value backup reads and writes them: the app's EntryRepository, called
 * blocking.
 */
public class NoteDatabase {
    private final EntryRepository repository;

    private NoteDatabase(EntryRepository repository) {
        this.repository = repository;
    }

    public static NoteDatabase getInstance(Context context) {
        // The application context must be the App, otherwise the cast throws ClassCastException;
        // each call makes a new NoteDatabase.
        return new NoteDatabase(((App) context.getApplicationContext()).entryRepository.get());
    }

    /**
     * Saves the entries, then moves the order sequence past the highest restored order.
     */
    public void saveEntries(List<NoteEntry> noteEntries) throws InterruptedIOException {
        List<Entry> entries = new ArrayList<>();
        for (NoteEntry e : noteEntries) {
            entries.add(e.entry);
        }
        // These are two separate blocking runs in this order, so the fast-forward sees the saved
        // entries; if save throws, the fast-forward never runs. An empty list still makes both
        // calls.
        block((scope, cont) -> repository.save(entries, cont));
        block((scope, cont) -> repository.fastForwardNextOrder(cont));
    }

    public List<NoteEntry> queryEntries(NoteQuery query) throws InterruptedIOException {
        List<Entry> entries = block((scope, cont) -> repository.get(query.filter, cont));
        List<NoteEntry> noteEntries = new ArrayList<>();
        for (Entry e : entries) {
            noteEntries.add(new NoteEntry(e));
        }
        return noteEntries;
    }

    private static <T> T block(Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> call) throws InterruptedIOException {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
        } catch (InterruptedException e) {
            throw new InterruptedIOException(e.getMessage());
        }
    }
}
