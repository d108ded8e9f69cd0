/*
 * Applies a notification action to one note without showing any UI. onCreate loads the entry named
 * by the intent's entry id. onResume then snoozes the reminder, pins the note or unpins it, saves
 * the entry, and finishes the activity. The repository calls are suspend functions, bridged here
 * through runBlocking, so each load and save blocks the main thread until it completes.
 */
package panama.android.notes;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import panama.android.notes.model.Entry;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.model.FlagsWrapper;
import panama.android.notes.support.ReminderUtils;

public class NotificationHandlerActivity extends AppCompatActivity {
    public static final String ACTION_SNOOZE_1 = "panama.android.notes.SNOOZE_1";
    public static final String ACTION_PIN_TO_STATUS_BAR = "panama.android.notes.PIN_STATUSBAR";
    public static final String ACTION_UNPIN_FROM_STATUS_BAR = "panama.android.notes.UNPIN_STATUSBAR";

    /**
     * One hour, that is 3,600,000 ms, added to the current time when snoozing.
     */
    private static final long SNOOZE_MILLIS = TimeUnit.HOURS.toMillis(1);

    @Inject EntryRepository mEntryRepository;
    @Inject ReminderUtils mReminderUtils;
    private Entry mEntry = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.appComponent.inject(this);
        String entryId = getIntent().getStringExtra(BaseNotesActivity.EXTRA_ENTRY_ID);
        // Loaded synchronously in onCreate, so mEntry already holds the repository's result when
        // onResume reads it.
        mEntry = block((scope, cont) -> mEntryRepository.get(entryId, cont));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        String action = intent.getAction();
        // The action is read into a local and then cleared, so a later resume with the same intent
        // matches no branch and only finishes.
        intent.setAction(null);
        if (ACTION_SNOOZE_1.equals(action)) {
            mReminderUtils.cancelReminderNotification(mEntry);
            // The current notification is cancelled first; a snooze at 10:00 then sets the
            // reminder to 11:00 (now plus 3,600,000 ms), and the save below persists it.
            mEntry.remindMillis = System.currentTimeMillis() + SNOOZE_MILLIS;
            block((scope, cont) -> mEntryRepository.save(mEntry, cont));
        } else if (ACTION_PIN_TO_STATUS_BAR.equals(action)) {
            mEntry.setFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR);
            block((scope, cont) -> mEntryRepository.save(mEntry, cont));
            mReminderUtils.cancelReminderNotification(mEntry);
        } else if (ACTION_UNPIN_FROM_STATUS_BAR.equals(action)) {
            mEntry.clearFlag(FlagsWrapper.FLAG_PINNED_TO_STATUS_BAR);
            block((scope, cont) -> mEntryRepository.save(mEntry, cont));
        }
        // Every path, including a missing or unrecognised action, ends the activity here.
        finish();
    }

    /**
     * Wraps runBlocking with an empty coroutine context so Java callers get a plain return value;
     * the InterruptedException that runBlocking declares is rethrown unchecked.
     */
    private static <T> T block(Function2<? super CoroutineScope, ? super Continuation<? super T>, ?> call) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, call);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
