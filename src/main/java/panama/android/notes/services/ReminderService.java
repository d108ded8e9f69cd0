/*
 * Handles queued reminder work off the main thread. onCreate injects the repositories and
 * ReminderUtils before any work is handled. onHandleWork dispatches on the intent action: a remind
 * action shows one entry's reminder and advances repeating ones, and a reschedule action
 * re-registers all active reminders and then re-pins status-bar entries. Repository suspend
 * functions are called through runBlocking, blocking the worker thread until each returns. Any
 * Throwable is logged, not rethrown.
 */
package panama.android.notes.services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import java.util.List;

import javax.inject.Inject;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import panama.android.notes.BaseNotesActivity;
import panama.android.notes.App;
import panama.android.notes.model.CategoryRepository;
import panama.android.notes.model.Entry;
import panama.android.notes.model.EntryRepository;
import panama.android.notes.support.DateUtils;
import panama.android.notes.support.ReminderUtils;

import timber.log.Timber;

public class ReminderService extends JobIntentService {

    @Inject
    CategoryRepository mCategoryRepository;
    @Inject
    EntryRepository mEntryRepository;
    @Inject
    ReminderUtils mReminderUtils;

    private static final int JOB_ID = 1001;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before onHandleWork, which uses the injected fields.
        App.appComponent.inject(this);
    }

    public static void enqueueWork(Context context, Intent work) {
        // Every caller uses the same job id, so all work lands in one queue.
        enqueueWork(context, ReminderService.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            if ("panama.android.notes.ACTION_REMIND".equals(intent.getAction())) {
                doRemind(intent);
            } else if ("panama.android.notes.ACTION_RESCHEDULE".equals(intent.getAction())) {
                doRescheduleAfterBoot();
                doRepinAfterBoot();
            }
        } catch (Throwable t) {
            Timber.e(t, "Exception handling intent");
        }
    }

    private void doRemind(Intent intent) throws InterruptedException {
        String entryId = intent.getStringExtra(BaseNotesActivity.EXTRA_ENTRY_ID);
        if (entryId == null) {
            return;
        }

        // Blocks this worker thread until the lookup finishes. A null result ends the work with
        // nothing shown.
        Entry entry = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> mEntryRepository.get(entryId, cont));
        if (entry == null) {
            return;
        }

        // The pending reminder is cleared first. A repeating entry gets its next time through the
        // save below.
        mReminderUtils.removeReminder(entry);

        // Store remind time that is going be shown later in use
        long remindTimeInMilliSeconds = entry.remindMillis;

        if (entry.isReminderRepeat()) {
            // The next time is computed from remindBaseMillis, and both fields get the result, so
            // the following reminder advances from this new base.
            entry.remindMillis = entry.remindBaseMillis = DateUtils.Companion.calcNextReminder(entry.remindBaseMillis, entry.remindRepeatMode);
        }

        // Saving happens before the notification. The notification shows the original time
        // captured above, not the advanced one.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> mEntryRepository.save(entry, cont));

        mReminderUtils.showReminder(entry, remindTimeInMilliSeconds);
    }

    private void doRescheduleAfterBoot() throws InterruptedException {
        Timber.d("doRescheduleAfterBoot called");
        List<Entry> entries = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> mEntryRepository.getAllHavingReminderOn(cont));
        for (Entry entry : entries) {
            mReminderUtils.scheduleReminder(ReminderService.this, entry);
        }
    }

    private void doRepinAfterBoot() throws InterruptedException {
        Timber.d("doRepinAfterBoot called");
        List<Entry> entries = BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> mEntryRepository.getAllPinnedToStatusBar(cont));
        // A null list means there is nothing to pin.
        if (entries == null) {
            return;
        }
        for (Entry entry : entries) {
            mReminderUtils.pinEntry(entry);
        }
    }
}
