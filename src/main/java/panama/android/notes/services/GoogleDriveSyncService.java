/*
 * Keeps notes entries, their attachments and the user's preferences in step between the local
 * database and preferences on one side and files in the Drive application data folder on the
 * other. A sync intent first resolves the app folder id and, when asked, migrates the master
 * phrase. It then pulls remote changes listed after a stored change id, applying them on a thread
 * pool and moving that checkpoint only across an unbroken run of successful changes. Next it
 * pushes remote deletions, locally modified preferences, and modified entries with their
 * attachments on a second pool. Static flags shared with the rest of the app report and gate sync
 * runs, and a separate preferences file holds per-key modified flags, timestamps, the checkpoint
 * and the app folder id. Drive calls retry rate-limit errors with exponential backoff, and
 * progress, results and exceptions go out as local broadcasts.
 */
package panama.android.notes.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.StaleDataException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.model.Change;
import com.google.api.services.drive.model.ChangeList;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Property;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import panama.android.notes.App;
import panama.android.notes.R;
import panama.android.notes.gcm.GcmRegistrationService;
import panama.android.notes.model.DBUtil;
import panama.android.notes.model.Entry;
import panama.android.notes.model.SyncLink;
import panama.android.notes.support.AttachmentSupport;
import panama.android.notes.support.CryptoUtils;
import panama.android.notes.support.FileUtils;
import panama.android.notes.support.MasterPhraseMigrationFailedException;
import panama.android.notes.support.PrefsSupport;
import panama.android.notes.support.TestTimer;
import panama.android.notes.support.Util;

/**
 * Intentservice which syncs changes locally and remotely.
 */
public class GoogleDriveSyncService extends IntentService {

    /**
     * Used both as the log tag and, through the constructor, as the name of the IntentService
     * worker thread.
     */
    private static final String TAG = GoogleDriveSyncService.class.getSimpleName();

    /**
     * The OAuth scope given to the account credential; it limits Drive access to the application
     * data folder, where every file here is created, listed and deleted.
     */
    public static final String[] SCOPES = { "https://www.googleapis.com/auth/drive.appdata" };

    public static final String ACTION_LIST = "panama.android.notes.LIST";

    /**
     * SYNC runs the full pull-then-push cycle; CHANGELIST only prints the pending remote changes
     * to standard output and neither applies them nor stores a new checkpoint.
     */
    public static final String ACTION_SYNC = "panama.android.notes.SYNC";
    public static final String ACTION_CHANGELIST = "panama.android.notes.CHANGELIST";

    /**
     * Removes every file listed under the app folder; local sync links and the stored change
     * checkpoint are left as they are.
     */
    public static final String ACTION_DELETE_ALL = "panama.android.notes.DELETE_ALL";

    /**
     * True from the moment a SYNC intent starts being handled until its finally block; triggerSync
     * reads it to avoid queueing a second run.
     */
    private static boolean sSyncing = false;
    /**
     * Copied from the intent extra for the current run and cleared in the finally block, so it is
     * only meaningful while sSyncing is true.
     */
    private static boolean sUserTriggeredSync = false;
    /**
     * Set around the master phrase check and by callers; while true, triggerSync refuses to start
     * a run.
     */
    private static boolean sPaused = false;

    /**
     * All broadcasts go through LocalBroadcastManager, so only receivers in this process get them;
     * SYNCSTATE carries EXTRA_STATE and EXTRA_USER_TRIGGERED, and DONOTDISTURB carries EXTRA_STATE
     * and EXTRA_TOAST.
     */
    public static final String BROADCAST_ACTION_SYNCSTATE = "panama.android.notes_SYNCING_BROADCAST";
    public static final String BROADCAST_ACTION_DONOTDISTURB = "panama.android.notes_DONOTDISTURB_BROADCAST";
    /**
     * SYNC_DONE carries a Bundle under EXTRA_CHANGES which holds the list of changed SyncLinks
     * under the key "changes"; EXCEPTION carries the exception itself under EXTRA_EXCEPTION.
     */
    public static final String BROADCAST_ACTION_SYNC_DONE = "panama.android.notes.SYNC_DONE_BROADCAST";
    public static final String BROADCAST_ACTION_EXCEPTION = "panama.android.notes.EXCEPTION_BROADCAST";

    public static final String EXTRA_TOAST = "panama.android.notes.TOAST";
    public static final String EXTRA_USER_TRIGGERED = "panama.android.notes.USER_TRIGGERED";
    public static final String EXTRA_STATE = "panama.android.notes.STATE";
    public static final String EXTRA_EXCEPTION = "panama.android.notes.EXCEPTION";
    public static final String EXTRA_CHANGES = "panama.android.notes.CHANGES";

    /**
     * Set by requireCompatibleEncryptionCheck and consumed by the next SYNC intent, which always
     * clears it again; being static, it outlives the service instance that was running when it was
     * set.
     */
    private static String sCheckCompatibleEncryptionPassword = null;

    /**
     * Separate preferences file for sync bookkeeping; because these keys live here and not in the
     * default preferences, iterating the user preferences never picks them up for pushing.
     */
    private static final String SYNC_PREFS_FILE_NAME = "SyncPrefs";

    /**
     * Custom Drive file property whose value is "entry", "attachment" or "preference" and selects
     * how a remote file is pulled and linked.
     */
    private static final String PROPERTY_TYPE = "type";

    /**
     * Custom Drive file property holding milliseconds as a decimal string; pulls and pushes
     * compare it with local timestamps so the newer side wins.
     */
    private static final String PROPERTY_TIMESTAMP = "timestamp";

    /**
     * Cached id of the Drive app folder, stored by initAppFolder and removed by reset.
     */
    private static final String PREFS_KEY_APPFOLDER_FILE_ID = "appfolder_file_id";

    /**
     * Largest Drive change id already applied locally; when absent the default -1 makes the next
     * listing start from the beginning.
     */
    private static final String PREFS_KEY_LATEST_CHANGE_ID = "latest_change_id";

    /**
     * Prefix plus a preference key maps to a boolean; true means the local value must be pushed, a
     * pull sets it false and a successful push removes it.
     */
    private static final String PREFIX_PREF_MODIFIED_LOCALLY = "modloc_";

    /**
     * Prefix plus a preference key maps to the milliseconds of the last local change;
     * pullPreference keeps the local value when this is at least the remote timestamp.
     */
    private static final String PREFIX_PREF_TIMESTAMP = "timestamp_";

    private DBUtil mDB;

    private SharedPreferences mPrefs;

    private SharedPreferences mSyncPrefs;

    /**
     * HTTP transport and JSON factory used only to build the Drive client in onCreate.
     */
    private final HttpTransport transport = new NetHttpTransport();

    private final JsonFactory jsonFactory = GsonFactory.getDefaultInstance();

    /**
     * Stays null, together with mDrive, when onCreate finds no sync account selected.
     */
    private GoogleAccountCredential mCredential;

    private Drive mDrive;

    /**
     * The name passed up becomes the worker thread name; IntentService handles the queued intents
     * one at a time on that thread, in arrival order.
     */
    public GoogleDriveSyncService() {
        super(TAG);
    }

    /**
     * Runs before any intent is handled, so every later Drive call depends on the account read
     * here. Without an account it only broadcasts an IllegalStateException; otherwise it builds a
     * credential that backs off exponentially when fetching tokens, builds the Drive client and
     * starts GCM registration, which happens on every creation of this service.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mSyncPrefs = getSyncPrefs();

        mDB = DBUtil.getInstance(this);

        String accountName = mPrefs.getString("prefs_key_sync_account", null);

        if (accountName == null) {
            broadcastException(new IllegalStateException("No sync-account selected"));
        } else {
            mCredential = GoogleAccountCredential.usingOAuth2(getApplicationContext(),
                    Arrays.asList(SCOPES)).setBackOff(new ExponentialBackOff()).setSelectedAccountName(accountName);

            mDrive = new Drive.Builder(transport, jsonFactory, mCredential).setApplicationName("Memorix").build();

            // Register for Google Cloud messages
            startService(new Intent(this, GcmRegistrationService.class));
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Debug listing: reads from the stored checkpoint and prints date, title and a deleted
            // marker per change, without touching local data or the checkpoint.
            if (ACTION_CHANGELIST.equals(intent.getAction())) {
                long latestChangeId = mSyncPrefs.getLong(PREFS_KEY_LATEST_CHANGE_ID, -1);
                ChangesInfo changesInfo = getChangesInAppFolder(latestChangeId);
                for (Change change : changesInfo.changes) {
                    String out = change.getModificationDate().toString();
                    String fl = change.getDeleted() ? " deleted " : "";
                    String title = change.getFile() != null ? change.getFile().getTitle() : "(no title)";
                    System.out.println(out + " : " + title + fl);
                }
            } else if (ACTION_SYNC.equals(intent.getAction())) {
                // Marked as syncing before the first broadcast, so triggerSync refuses new runs
                // for the whole of this one.
                sSyncing = true;
                sUserTriggeredSync = intent.getBooleanExtra(EXTRA_USER_TRIGGERED, false);
                Log.d(TAG, "Syncing started");
                broadcastSyncState(true, sUserTriggeredSync);

                // Migrate the masterPhrase if it is marked as "incompatible to Google Cloud"
                String appFolderId = initAppFolder();
                // The pause keeps triggerSync from queueing runs during the check; if migration
                // fails, the wrapped exception leaves this block before setPaused(false), so the
                // pause remains until reset or requireCompatibleEncryptionCheck clears it.
                if (sCheckCompatibleEncryptionPassword != null) {
                    setPaused(true);
                    // Migration only happens when the stored password's phrase is not already the
                    // current one for this app folder id.
                    if (!CryptoUtils.isCurrentMasterphrase(sCheckCompatibleEncryptionPassword, appFolderId)) {
                        try {
                            broadcastDoNotDisturb(true, null);
                            migrateMasterPhrase(sCheckCompatibleEncryptionPassword, appFolderId);
                            broadcastDoNotDisturb(false, getString(R.string.toast_encryption_migration_done));
                        } catch (Exception e) {
                            // Wrapping lets exception receivers tell a failed migration apart from
                            // other sync errors; the finally block clears the password so the
                            // migration is not attempted again automatically, and sends a second
                            // do-not-disturb off broadcast, without a toast, even after success.
                            throw new MasterPhraseMigrationFailedException(e.getMessage(), e);
                        } finally {
                            sCheckCompatibleEncryptionPassword = null;
                            broadcastDoNotDisturb(false, null);
                        }
                    }
                    setPaused(false);
                    sCheckCompatibleEncryptionPassword = null;
                }

                // Pull runs before push, so remote changes made elsewhere are applied locally
                // before local modifications are uploaded; only the SyncLinks touched by the pull
                // are reported in the done broadcast.
                ArrayList<SyncLink> changes = pullChanges();
                pushChanges();
                broadcastSyncDone(changes);
            } else if (ACTION_DELETE_ALL.equals(intent.getAction())) {
                deleteFilesInAppFolder();
            }
        } catch (Exception e) {
            // Any failure of any action, including an IOException from pushChanges, ends the run
            // here with a broadcast; nothing is retried within this intent.
            broadcastException(e);
        } finally {
            // Runs for every action, so CHANGELIST and DELETE_ALL also send a syncing-false
            // broadcast and reset both flags.
            broadcastSyncState(false, sUserTriggeredSync);
            sSyncing = false;
            sUserTriggeredSync = false;
            Log.d(TAG, "Syncing finished");
        }
    }

    /**
     * Notifies the GoogleDriveSyncService that a local Preference has changed. MUST BE CALLED each time a preference
     * has changed.
     *
     * @param key
     *            the preference-key of the changed preference.
     */
    public static synchronized void onPreferenceChanged(String key) {
        // Marks the key as needing a push and stamps it with the current time; a later pull keeps
        // this local value unless the remote file's timestamp is strictly newer. The writes are
        // applied asynchronously.
        getSyncPrefs().edit().putBoolean(PREFIX_PREF_MODIFIED_LOCALLY + key, true)
                .putLong(PREFIX_PREF_TIMESTAMP + key, System.currentTimeMillis()).apply();
        Log.d(TAG, "onPreferenceChanged " + key);
    }

    /**
     * Call this method while initializing GoogleDriveSyncService to get any not yet handled preferences to syncprefs.
     * Strictly local preferences are ignored.
     */
    public static void addPrefsForSyncing(SharedPreferences prefs) {
        SharedPreferences syncPrefs = getSyncPrefs();
        SharedPreferences.Editor editor = syncPrefs.edit();
        // Keys already tracked are skipped whatever their flag says, so preferences that were
        // synced before are not marked again; new keys get timestamp 0, so any remote copy with a
        // positive timestamp, say 1500, beats the local value on pull.
        for (String key : prefs.getAll().keySet()) {
            // Keys listed as strictly local are never marked, so they are never pushed.
            if (PrefsSupport.STRICTLY_LOCAL_PREF_KEYS.contains(key)
                    || syncPrefs.contains(PREFIX_PREF_MODIFIED_LOCALLY + key)) {
                continue;
            }
            editor.putBoolean(PREFIX_PREF_MODIFIED_LOCALLY + key, true);
            editor.putLong(PREFIX_PREF_TIMESTAMP + key, 0L);
        }
        editor.apply();
    }

    /**
     * Same bookkeeping as onPreferenceChanged, but with the caller's timestamp and without
     * class-level synchronization.
     */
    public static void setPreferenceModified(String key, long timestamp) {
        getSyncPrefs().edit().putBoolean(PREFIX_PREF_MODIFIED_LOCALLY + key, true)
                .putLong(PREFIX_PREF_TIMESTAMP + key, timestamp).apply();
    }

    /**
     * Forgetting the checkpoint makes the next pull list every change from the start, and
     * forgetting the folder id makes initAppFolder resolve it again. Per-preference flags and
     * timestamps are kept.
     */
    public static void reset() {
        getSyncPrefs().edit().remove(PREFS_KEY_LATEST_CHANGE_ID).remove(PREFS_KEY_APPFOLDER_FILE_ID).apply();
        sPaused = false;
        sSyncing = false;
    }

    public static boolean isSyncing() {
        return sSyncing;
    }

    public static void setPaused(boolean paused) {
        sPaused = paused;
    }

    public static boolean isPaused() {
        return sPaused;
    }

    public static boolean isUserTriggeredSync() {
        // True only while a run is active and that run was started with the user-triggered extra.
        return sSyncing && sUserTriggeredSync ? true : false;
    }

    /**
     * Triggers/starts a sync run. Requirements, which all need to be true for running a sync:
     * - User has synchronization enabled
     * - Device is currently online
     * - A sync run is currently not already running
     * - No Dialog is showing which needs user interaction
     *
     * @param context
     *            The context of the App
     * @param userTriggered
     *            Indicates whether the user triggered the sync or the sync was triggered by GCM, scheduler or similar
     * @return true, if a syncrun has been started
     */
    public synchronized static boolean triggerSync(Context context, boolean userTriggered) {
        // Returns false without side effects when any check fails; true only means the SYNC intent
        // was queued, not that the run later succeeded.
        boolean started = false;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (Util.isDeviceOnline(context)) {
            String syncAccount = prefs.getString("prefs_key_sync_account", null);
            if (syncAccount != null) {
                // Sync must be enabled explicitly; the default when the preference is missing is
                // disabled.
                if (prefs.getBoolean("prefs_key_sync_enabled", false)) {
                    if (Util.isDeviceOnline(context)) {
                        if (!GoogleDriveSyncService.isSyncing()) {
                            if (!GoogleDriveSyncService.isPaused()) {
                                Intent syncIntent = new Intent(context, GoogleDriveSyncService.class);
                                syncIntent.setAction(GoogleDriveSyncService.ACTION_SYNC);
                                syncIntent.putExtra(GoogleDriveSyncService.EXTRA_USER_TRIGGERED, userTriggered);
                                context.startService(syncIntent);
                                started = true;
                            }
                        }
                    }
                }
            }
        }
        return started;
    }

    /**
     * Null until initAppFolder has stored the id, and again after reset.
     */
    public static String getAppFolderFileId() {
        return getSyncPrefs().getString(PREFS_KEY_APPFOLDER_FILE_ID, null);
    }

    /**
     * Requires a check for compatible encryption for cloud synchronization. If the encryption is not compatible, the
     * masterphrase is migrated to compatible encryption.
     *
     * @param password
     */
    public static void requireCompatibleEncryptionCheck(String password) {
        // The check itself happens in the next SYNC run; this call also lifts the pause so
        // triggerSync can start that run, but starts nothing itself.
        sCheckCompatibleEncryptionPassword = password;
        setPaused(false);
    }

    //********************************************************************************************
    // PULL remote changes into local replica
    //********************************************************************************************
    private ArrayList<SyncLink> pullChanges() {
        // The timer brackets only the remote change listing, not the applying of changes.
        TestTimer.start();
        ArrayList<SyncLink> result = new ArrayList<SyncLink>();
        long latestChangeId = mSyncPrefs.getLong(PREFS_KEY_LATEST_CHANGE_ID, -1);
        ChangesInfo changesInfo;
        try {
            changesInfo = getChangesInAppFolder(latestChangeId);
        } catch (IOException e) {
            Log.e(TAG, "Error getting changes in app folder", e);
            return result;
        } finally {
            TestTimer.stop(TAG, "getChangesInAppFolder");
        }

        // With nothing listed the method returns before writing anything, so the checkpoint stays
        // where it was.
        if (changesInfo.changes.size() == 0)
            return result;

        boolean attachmentsWifiOnly = mPrefs.getBoolean("prefs_key_sync_attachments_on_wifi_only", false);

        List<PullCallable> pullCallables = new ArrayList<PullCallable>();
        SharedPreferences.Editor syncPrefsEditor = mSyncPrefs.edit();
        // This loop runs on the service thread: deletions are applied here directly, and only
        // non-deleted changes of a known type are handed to the pool.
        for (Change change : changesInfo.changes) {
            String fileId = change.getFileId();
            SyncLink syncLink = mDB.getSyncLinkByFileId(fileId);

            // Deletions are only acted upon for entry links; the entry, if still present, is
            // deleted and the link removed. Deleted changes get no place in pullResults, so a
            // batch of deletions alone leaves the checkpoint in place and is listed again next
            // run, where the missing link makes it a no-op.
            if (Boolean.TRUE.equals(change.getDeleted())) {
                if (syncLink != null && "entry".equals(syncLink.type)) {
                    Entry entry = mDB.getEntryByUUID(syncLink.uuid);
                    if (entry != null) {
                        mDB.deleteEntry(entry);
                        result.add(syncLink);
                    }
                    mDB.deleteSyncLinkByFileId(fileId);
                }
            } else {
                File file = change.getFile();
                String type = getType(file);
                // A file without a link is matched by its title to an existing local entry,
                // attachment or preference; when none exists the link stays null and the pull
                // treats the file as new.
                if (syncLink == null) {
                    syncLink = linkWithLocalInstance(file);
                }
                if ("entry".equals(type)) {
                    pullCallables.add(new PullEntryCallable(change, file, syncLink));
                } else if ("attachment".equals(type)) {
                    pullCallables.add(new PullAttachmentCallable(change, file, syncLink, attachmentsWifiOnly));
                } else if ("preference".equals(type)) {
                    pullCallables.add(new PullPreferenceCallable(change, file, syncLink, syncPrefsEditor));
                }
            }
        }

        // Ten worker threads; the invokeAll timeout is 16 seconds per task for the whole batch,
        // e.g. 5 tasks may take 80 seconds in total. Tasks still running then are cancelled and
        // their get() throws.
        ExecutorService pool = Executors.newFixedThreadPool(10);
        // Keyed by change id, so the checkpoint loop below walks results in ascending id order no
        // matter in which order the tasks finished.
        SortedMap<Long, PullChangeResult> pullResults = new TreeMap<Long, PullChangeResult>();
        try {
            List<Future<PullChangeResult>> futures = pool.invokeAll(pullCallables, pullCallables.size() * 16,
                    TimeUnit.SECONDS);
            for (Future<PullChangeResult> future : futures) {
                try {
                    PullChangeResult pullResult = future.get();
                    // PullCallable.call catches its own exceptions, so a failed pull normally
                    // arrives here as a result with exception set; only cancellation or execution
                    // failures reach the catch below.
                    pullResults.put(pullResult.change.getId(), pullResult);
                    if (pullResult.syncLink != null) {
                        result.add(pullResult.syncLink);
                    }
                } catch (Exception e) {
                    Log.i(TAG, "future.get() threw exception", e);
                    // A cancelled or failed task holds the checkpoint at its change, too.
                    PullChangeResult failed = new PullChangeResult();
                    // invokeAll returns futures in the same order as the task list, so the
                    // future's index finds the change of a task whose result could not be read.
                    failed.change = pullCallables.get(futures.indexOf(future)).mChange;
                    failed.exception = e;
                    pullResults.put(failed.change.getId(), failed);
                }
            }
        } catch (InterruptedException e) {
            // After an interrupt pullResults may be partial; the checkpoint then advances only
            // over what was recorded.
            Log.i(TAG, "pool got interrupted", e);
        }
        // invokeAll has already waited for or cancelled every task, so shutdown just lets the idle
        // threads end.
        pool.shutdown();

        // The checkpoint becomes the highest id before the first failure: with results for 11 ok,
        // 12 failed and 13 ok it becomes 11, so the next run lists 12 and 13 again; with 11 failed
        // it keeps its old value.
        for (Map.Entry<Long, PullChangeResult> entry : pullResults.entrySet()) {
            if (entry.getValue().exception != null)
                break;
            latestChangeId = entry.getKey();
        }

        // The same editor also carries the preference flag writes made by the pull tasks, so all
        // of them are applied together with the checkpoint.
        syncPrefsEditor.putLong(PREFS_KEY_LATEST_CHANGE_ID, latestChangeId);
        syncPrefsEditor.apply();

        return result;
    }

    /**
     * Wraps one remote change; call never throws, so every task yields a result naming its change,
     * which the checkpoint logic needs even when the pull failed.
     */
    private abstract class PullCallable implements Callable<PullChangeResult> {
        private Change mChange;
        private File mFile;
        private SyncLink mSyncLink;

        public PullCallable(Change change, File file, SyncLink syncLink) {
            mChange = change;
            mFile = file;
            mSyncLink = syncLink;
        }

        /**
         * syncLink in the result stays null when the subclass applied nothing locally.
         */
        public PullChangeResult call() throws Exception {
            PullChangeResult result = new PullChangeResult();
            result.change = mChange;
            try {
                result.syncLink = pull(mFile, mSyncLink);
            } catch (Exception e) {
                result.exception = e;
            }
            return result;
        }

        public abstract SyncLink pull(File file, SyncLink syncLink) throws Exception;
    }

    /**
     * Pulls an entry file through pullEntry.
     */
    private class PullEntryCallable extends PullCallable {

        public PullEntryCallable(Change change, File file, SyncLink syncLink) {
            super(change, file, syncLink);
        }

        public SyncLink pull(File file, SyncLink syncLink) throws Exception {
            return pullEntry(file, syncLink);
        }
    }

    /**
     * Pulls a preference file; the shared editor collects bookkeeping writes that pullChanges
     * applies after all tasks end.
     */
    private class PullPreferenceCallable extends PullCallable {

        private SharedPreferences.Editor mPrefsEditor;

        public PullPreferenceCallable(Change change, File file, SyncLink syncLink,
                SharedPreferences.Editor prefsEditor) {
            super(change, file, syncLink);
            mPrefsEditor = prefsEditor;
        }

        public SyncLink pull(File file, SyncLink syncLink) throws Exception {
            return pullPreference(file, syncLink, mPrefsEditor);
        }
    }

    /**
     * Pulls an attachment file; the wifi flag is read once per run and passed to every attachment
     * task.
     */
    private class PullAttachmentCallable extends PullCallable {

        private boolean mWifiOnly;

        public PullAttachmentCallable(Change change, File file, SyncLink syncLink, boolean wifiOnly) {
            super(change, file, syncLink);
            mWifiOnly = wifiOnly;
        }

        public SyncLink pull(File file, SyncLink syncLink) throws Exception {
            return pullAttachment(file, syncLink, mWifiOnly);
        }
    }

    /**
     * A set exception marks the change as stopping the checkpoint; a non-null syncLink marks
     * something applied locally and reported in the done broadcast.
     */
    private static class PullChangeResult {
        public Change change;
        public SyncLink syncLink;
        public Exception exception;
    }

    /**
     * @param file
     * @param syncLink
     *            may be null for new entries
     * @return the created/updated SyncLink
     */
    private SyncLink pullEntry(File file, SyncLink syncLink) throws Exception {
        // With a link, the local entry is replaced only when it exists and is strictly older than
        // the remote timestamp: local 1000 against remote 1500 is replaced, against remote 1000 it
        // is kept. A linked entry missing locally is not recreated. Without a link the remote
        // entry is added as new and the link created for it is returned.
        SyncLink result = null;
        Log.d(TAG, "pull entry " + file.getTitle());
        if (syncLink != null) {
            Entry localInstance = mDB.getEntryByUUID(syncLink.uuid);
            if (localInstance != null && localInstance.timestamp < getTimestamp(file)) {
                Entry remoteInstance = new Entry(getRemoteDataAsJSONObject(file));
                mDB.syncReplaceEntry(localInstance, remoteInstance);
                result = syncLink;
            }
        } else {
            Entry remoteInstance = new Entry(getRemoteDataAsJSONObject(file));
            result = mDB.syncAddEntry(remoteInstance, file.getId());
        }
        return result;
    }

    /**
     * @param file
     * @param syncLink
     *            may be null for new attachments
     * @param wifiOnly
     *            true: do not pull attachments when not connected to Wifi
     * @return the created/updated SyncLink
     */
    private SyncLink pullAttachment(File file, SyncLink syncLink, boolean wifiOnly) throws Exception {
        // The attachment is identified only by the file title; the passed link is not consulted.
        Log.d(TAG, "pull attachment " + file.getTitle());
        String attachmentName = file.getTitle();
        long timestamp = getTimestamp(file);
        boolean doPull = true;
        SyncLink result = null;
        java.io.File localAttachment = AttachmentSupport.findAttachment(this, attachmentName);
        // A local copy at least as new as the remote timestamp is kept, e.g. local 2000 against
        // remote 1800 skips the download and returns null.
        if (localAttachment != null && localAttachment.lastModified() >= timestamp) {
            doPull = false;
        } else if (wifiOnly && !Util.isDeviceOnlineOnWifi(this)) {
            Log.d(TAG, "wifiOnly condition not met, stop pulling attachments, throw exception");
            throw new Exception("wifiOnly condition not met on pulling attachment");
        }
        if (doPull) {
            InputStream inputStream = null;
            try {
                inputStream = getRemoteData(file);
                localAttachment = AttachmentSupport.createAttachment(this, attachmentName, inputStream);
                // The local modification time is set to the remote timestamp, so the next pull
                // skips this copy and pushAttachment does not see it as newer.
                localAttachment.setLastModified(timestamp);
                result = mDB.createSyncLink(attachmentName, file.getId(), "attachment");
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }

        return result;
    }

    /**
     * Remote preference files hold the key, the value and its type name; without readable data or
     * a key nothing is applied.
     */
    private SyncLink pullPreference(File file, SyncLink syncLink, SharedPreferences.Editor syncPrefsEditor)
            throws Exception {
        SyncLink result = null;
        Log.d(TAG, "pull preference " + file.getTitle());
        JSONObject remoteData = getRemoteDataAsJSONObject(file);
        if (remoteData == null) {
            return result;
        }
        String originalKey = remoteData.optString("key");
        if (originalKey == null) {
            return result;
        }
        // For a linked preference, a key absent locally is not created, and a local timestamp at
        // least the remote one keeps the local value; otherwise the remote value is written and
        // the modified flag set false so it is not pushed back.
        if (syncLink != null) {
            // no local preference with this key -> do not create new
            if (!mPrefs.contains(originalKey)) {
                return result;
            }
            // check if local preference is more recent
            long localTimestamp = mSyncPrefs.getLong(PREFIX_PREF_TIMESTAMP + originalKey, 0L);
            if (localTimestamp >= getTimestamp(file)) {
                return result;
            }
            setLocalPreference(remoteData);
            syncPrefsEditor.putBoolean(PREFIX_PREF_MODIFIED_LOCALLY + originalKey, false);
            result = syncLink;
        } else {
            // An unlinked preference is always written and linked; its timestamp is set to the
            // current time, so later comparisons treat the local copy as newer than this remote
            // version.
            setLocalPreference(remoteData);
            result = mDB.createSyncLink(originalKey, file.getId(), "preference");
            syncPrefsEditor.putBoolean(PREFIX_PREF_MODIFIED_LOCALLY + originalKey, false)
                    .putLong(PREFIX_PREF_TIMESTAMP + originalKey, System.currentTimeMillis());
        }
        return result;
    }

    //********************************************************************************************
    // PUSH local changes
    //********************************************************************************************
    private void pushChanges() throws IOException {
        // Tasks are queued as deletions, then modified preferences, then modified entries each
        // followed by their attachments; an attachment used by several entries gets one task per
        // entry.
        List<PushCallable> pushCallables = new ArrayList<PushCallable>();
        List<String> fileIds = mDB.getFileIdsToDeleteRemotely();
        for (String fileId : fileIds) {
            pushCallables.add(new PushDeleteCallable(fileId));
        }

        for (String key : getPreferencesModifiedLocally()) {
            pushCallables.add(new PushPreferenceCallable(key));
        }

        boolean attachmentsWifiOnly = mPrefs.getBoolean("prefs_key_sync_attachments_on_wifi_only", false);

        List<Entry> entries = mDB.getEntriesModifiedLocally();
        for (Entry entry : entries) {
            pushCallables.add(new PushEntryCallable(entry));
            if (entry.hasAttachments()) {
                for (String attachmentName : entry.attachments) {
                    pushCallables.add(new PushAttachmentCallable(attachmentName, attachmentsWifiOnly));
                }
            }
        }

        // Counts successful tasks of every kind; the count only decides whether the server
        // notification is scheduled.
        int pushed = 0;
        ExecutorService pool = Executors.newFixedThreadPool(10);
        Set<String> pushedAttachments = new HashSet<String>();
        Set<Entry> pushedEntries = new HashSet<Entry>();
        try {
            // Same pool pattern as the pull: ten threads and 16 seconds per task for the whole
            // batch. Failures inside a task come back with pushed false; failures of get() are
            // only logged.
            for (Future<PushChangeResult> future : pool.invokeAll(pushCallables, pushCallables.size() * 16,
                    TimeUnit.SECONDS)) {
                try {
                    PushChangeResult pushResult = future.get();
                    if (pushResult.pushed) {
                        pushed++;
                        if (pushResult.callable instanceof PushAttachmentCallable) {
                            PushAttachmentCallable pac = (PushAttachmentCallable) pushResult.callable;
                            pushedAttachments.add(pac.attachmentName);
                        } else if (pushResult.callable instanceof PushEntryCallable) {
                            PushEntryCallable pec = (PushEntryCallable) pushResult.callable;
                            pushedEntries.add(pec.entry);
                        }
                    }
                } catch (Exception e) {
                    Log.i(TAG, "future.get() threw exception", e);
                }
            }
        } catch (InterruptedException e) {
            Log.i(TAG, "pool got interrupted", e);
        }
        pool.shutdown();

        // An entry's modified flag is cleared only when the entry was pushed and every one of its
        // attachments reported pushed in this run; e.g. with attachments a and b where only a is
        // uploaded, the entry stays flagged and is pushed again next run.
        for (Entry entry : pushedEntries) {
            if (!entry.hasAttachments() || (entry.hasAttachments() && pushedAttachments.containsAll(entry.attachments))) {
                mDB.clearModifiedFlag(entry);
            }
        }

        // A single one-off task is scheduled only when something was pushed; updating the current
        // task with the same tag replaces a pending one, so several runs in a row lead to one
        // notification.
        if (pushed > 0) {
            Log.d(TAG, "Scheduling NotifyServerTask");
            OneoffTask notifyTask = new OneoffTask.Builder().setService(NotifyServerTaskService.class)
                    .setTag("NotifyServerTag").setExecutionWindow(10, 20).setRequiredNetwork(0)
                    .setUpdateCurrent(true).build();
            GcmNetworkManager.getInstance(this).schedule(notifyTask);
        }
    }

    /**
     * Like PullCallable, call never throws; the result keeps a reference to the task so
     * pushChanges can read the entry or attachment name after the pool finishes.
     */
    private abstract class PushCallable implements Callable<PushChangeResult> {

        public PushChangeResult call() throws Exception {
            PushChangeResult result = new PushChangeResult();

            result.callable = this;
            try {
                result.pushed = push();
            } catch (Exception e) {
                result.exception = e;
            }
            return result;
        }

        public abstract boolean push() throws Exception;
    }

    /**
     * Deletes one remote file whose local counterpart was removed.
     */
    private class PushDeleteCallable extends PushCallable {
        private String mFileId;

        public PushDeleteCallable(String fileId) {
            mFileId = fileId;
        }

        public boolean push() throws Exception {
            return pushDelete(mFileId);
        }
    }

    /**
     * The entry field is public because pushChanges reads it back to clear the modified flag.
     */
    private class PushEntryCallable extends PushCallable {
        public Entry entry;

        public PushEntryCallable(Entry entry) {
            this.entry = entry;
        }

        public boolean push() throws Exception {
            return pushEntry(entry);
        }
    }

    /**
     * The attachment name is public because pushChanges matches it against each pushed entry's
     * attachment list.
     */
    private class PushAttachmentCallable extends PushCallable {
        public String attachmentName;
        private boolean mAttachmentsWifiOnly;

        public PushAttachmentCallable(String attachmentName, boolean attachmentsWifiOnly) {
            this.attachmentName = attachmentName;
            mAttachmentsWifiOnly = attachmentsWifiOnly;
        }

        public boolean push() throws Exception {
            return pushAttachment(attachmentName, mAttachmentsWifiOnly);
        }
    }

    /**
     * Pushes the current local value of one preference key.
     */
    private class PushPreferenceCallable extends PushCallable {

        private String mKey;

        public PushPreferenceCallable(String key) {
            mKey = key;
        }

        public boolean push() throws Exception {
            return pushPreference(mKey);
        }
    }

    /**
     * pushed is false both when a task failed with exception set and when it reported nothing to
     * do.
     */
    private static class PushChangeResult {
        public boolean pushed;
        public PushCallable callable;
        public Exception exception;
    }

    /**
     * Returns true only when the remote delete succeeded; a 404 means the file is already gone, so
     * the link is dropped but false is returned. Other errors leave the link in place.
     */
    private boolean pushDelete(String fileId) {
        boolean pushed = false;
        try {
            deleteRemotely(fileId);
            mDB.deleteSyncLinkByFileId(fileId);
            pushed = true;
        } catch (GoogleJsonResponseException ge) {
            if (ge.getStatusCode() == 404) {
                Log.d(TAG, "Remote deletion failed because file not found remotely -> delete locally");
                mDB.deleteSyncLinkByFileId(fileId);
            }
        } catch (Exception e) {
            Log.d(TAG, "Remote deletion failed for fileId=" + fileId, e);
        }

        return pushed;
    }

    /**
     * @param entry
     * @return true if something has been pushed
     * @throws Exception
     */
    private boolean pushEntry(Entry entry) throws Exception {
        // A link whose file no longer exists remotely is removed and the task fails; on the next
        // run the entry has no link and is uploaded as a new file. Linked entries are uploaded
        // without comparing timestamps, carrying the entry's own timestamp as the remote property.
        SyncLink syncLink = mDB.getSyncLinkByUuid(entry.uuid);
        File file = null;
        InputStream localData = null;
        boolean pushed = false;
        try {
            if (syncLink != null) {
                file = findRemotelyByFileId(syncLink.fileId);
                if (file == null) {
                    mDB.deleteSyncLinkByFileId(syncLink.fileId);
                    throw new StaleDataException("FileId in SyncLink does not exist remotely");
                }
            }

            localData = getLocalEntryData(entry);
            if (localData != null) {
                if (file == null) {
                    file = buildNewFileForRemote(entry.uuid, "entry", entry.timestamp);
                    file = insertRemotely(file, localData);
                    mDB.createSyncLink(entry.uuid, file.getId(), "entry");
                } else {
                    getProperty(file, PROPERTY_TIMESTAMP).setValue(Long.toString(entry.timestamp));
                    updateRemotely(file, localData);
                }
                pushed = true;
            } else {
                // getLocalEntryData returns null only on a JSON failure; throwing marks the task
                // as failed so the entry keeps its modified flag.
                throw new Exception("No local data for entry " + entry.toString());
            }
        } finally {
            if (localData != null) {
                try {
                    localData.close();
                } catch (IOException ignore) {
                }
            }
        }
        return pushed;
    }

    /**
     * Returns true when the file is missing locally, when no stream can be opened, or when the
     * remote copy is as new or newer, so none of these block clearing the entry's modified flag;
     * false means the attachment still needs a push.
     */
    private boolean pushAttachment(String attachmentName, boolean wifiOnly) throws Exception {
        boolean result = true;
        java.io.File attachment = AttachmentSupport.findAttachment(this, attachmentName);
        if (attachment == null) {
            return result;
        }
        long timestamp = attachment.lastModified();
        SyncLink syncLink = mDB.getSyncLinkByUuid(attachmentName);
        File file = null;
        InputStream localData = null;
        try {
            if (syncLink != null) {
                file = findRemotelyByFileId(syncLink.fileId);
                // A stale link is removed and false returned; the next run uploads the attachment
                // as a new file.
                if (file == null) {
                    mDB.deleteSyncLinkByFileId(syncLink.fileId);
                    return false;
                }
            }

            localData = getLocalAttachmentData(attachment);
            if (localData != null) {
                // The wifi check happens after opening the local stream, which the finally block
                // still closes.
                if (wifiOnly) {
                    if (!Util.isDeviceOnlineOnWifi(this)) {
                        Log.d(TAG, "wifiOnly condition not met, stop pushing attachments, return false");
                        return false;
                    }
                }
                if (file == null) {
                    file = buildNewFileForRemote(attachmentName, "attachment", timestamp);
                    file = insertRemotely(file, localData);
                    mDB.createSyncLink(attachmentName, file.getId(), "attachment");
                } else {
                    // Only a strictly newer local file is uploaded: local 5000 against remote 5000
                    // uploads nothing but still returns true.
                    if (timestamp > getTimestamp(file)) {
                        getProperty(file, PROPERTY_TIMESTAMP).setValue(Long.toString(timestamp));
                        updateRemotely(file, localData);
                    }
                }
            } else {
                return true;
            }
        } finally {
            if (localData != null) {
                try {
                    localData.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return result;
    }

    /**
     * Scans the sync preferences for flag keys set to true and strips the prefix, e.g.
     * "modloc_theme" set to true yields "theme"; keys set false after a pull are skipped.
     */
    private Set<String> getPreferencesModifiedLocally() {
        Set<String> prefsModifiedLocally = new HashSet<String>();
        for (String key : mSyncPrefs.getAll().keySet()) {
            if (!key.startsWith(PREFIX_PREF_MODIFIED_LOCALLY)) {
                continue;
            }
            String originalKey = key.substring(PREFIX_PREF_MODIFIED_LOCALLY.length());
            if (mSyncPrefs.getBoolean(key, false)) {
                prefsModifiedLocally.add(originalKey);
            }
        }
        return prefsModifiedLocally;
    }

    /**
     * Follows the same stale-link and insert-or-update path as pushEntry, using the timestamp
     * recorded for the key in the sync preferences.
     */
    private boolean pushPreference(String key) throws Exception {
        SyncLink syncLink = mDB.getSyncLinkByUuid(key);
        File file = null;
        InputStream localData = null;
        boolean pushed = false;
        try {
            if (syncLink != null) {
                file = findRemotelyByFileId(syncLink.fileId);
                if (file == null) {
                    mDB.deleteSyncLinkByFileId(syncLink.fileId);
                    throw new StaleDataException("FileId in SyncLink does not exist remotely");
                }
            }

            localData = getLocalPreferenceData(key);
            if (localData != null) {
                long timestamp = mSyncPrefs.getLong(PREFIX_PREF_TIMESTAMP + key, 0L);
                if (file == null) {
                    file = buildNewFileForRemote(key, "preference", timestamp);
                    file = insertRemotely(file, localData);
                    mDB.createSyncLink(key, file.getId(), "preference");
                } else {
                    getProperty(file, PROPERTY_TIMESTAMP).setValue(Long.toString(timestamp));
                    updateRemotely(file, localData);
                }
                // The flag is removed rather than set false, so a later addPrefsForSyncing call
                // marks the key modified again with timestamp 0.
                mSyncPrefs.edit().remove(PREFIX_PREF_MODIFIED_LOCALLY + key).apply();
                pushed = true;
            } else {
                throw new Exception("No local data for preference " + key);
            }
        } finally {
            if (localData != null) {
                try {
                    localData.close();
                } catch (IOException ignore) {
                }
            }
        }
        return pushed;
    }

    /**
     * Null when the file carries no type property, which pullChanges then skips.
     */
    private String getType(File file) {
        Property p = getProperty(file, PROPERTY_TYPE);
        return p != null ? p.getValue() : null;
    }

    /**
     * 0 when the property is missing, so any local copy counts as at least as new; a non-numeric
     * value makes parseLong throw.
     */
    private long getTimestamp(File file) {
        Property p = getProperty(file, PROPERTY_TIMESTAMP);
        return p != null ? Long.parseLong(p.getValue()) : 0L;
    }

    /**
     * Returns the first property with that key, or null when the file or its property list is
     * null.
     */
    private Property getProperty(File file, String key) {
        if (file != null && file.getProperties() != null) {
            for (Property property : file.getProperties()) {
                if (key.equals(property.getKey())) {
                    return property;
                }
            }
        }
        return null;
    }

    /**
     * Makes up to five attempts and retries only rate-limit 403 errors, sleeping 2^n seconds plus
     * up to one second of jitter: 1 to 2 s after the first failure, 16 to 17 s after the fifth.
     * Returns null on 404 and also after five rate-limited attempts.
     */
    private File findRemotelyByFileId(String fileId) throws Exception {
        Random randomGenerator = new Random();
        File result = null;
        for (int n = 0; n < 5; ++n) {
            try {
                if (n < 5) {
                    result = mDrive.files().get(fileId).execute();
                } else {
                    result = null;
                }
                break;
            } catch (GoogleJsonResponseException e) {
                // Apply exponential backoff:
                if (e.getStatusCode() == 403
                        && (e.getDetails().getErrors().get(0).getReason().equals("rateLimitExceeded") || e.getDetails()
                                .getErrors().get(0).getReason().equals("userRateLimitExceeded"))) {
                    Log.d(TAG, Thread.currentThread().getName() + " apply exponential backoff");
                    Thread.sleep((1 << n) * 1000 + randomGenerator.nextInt(1001));
                } else if (e.getStatusCode() == 404) {
                    result = null;
                    break;
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * The content is buffered in memory once, and each attempt wraps the buffer in a fresh stream;
     * a null type leaves the content type to Drive. Direct upload sends metadata and content in
     * one request, and the returned file carries the new id.
     */
    private File insertRemotely(File data, InputStream localData) throws Exception {
        Random randomGenerator = new Random();
        File result = null;
        // Read once, so that each attempt sends the whole content
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        FileUtils.copy(localData, content);
        for (int n = 0; n < 5; ++n) {
            try {
                InputStreamContent mediaContent = new InputStreamContent(null, new ByteArrayInputStream(content.toByteArray()));
                DriveRequest<File> request = mDrive.files().insert(data, mediaContent);
                request.getMediaHttpUploader().setDirectUploadEnabled(true);
                result = request.execute();
                break;
            } catch (GoogleJsonResponseException e) {
                // Apply exponential backoff:
                if (e.getStatusCode() == 403
                        && (e.getDetails().getErrors().get(0).getReason().equals("rateLimitExceeded") || e.getDetails()
                                .getErrors().get(0).getReason().equals("userRateLimitExceeded"))) {
                    Log.d(TAG, Thread.currentThread().getName() + " apply exponential backoff");
                    Thread.sleep((1 << n) * 1000 + randomGenerator.nextInt(1001));
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Same retry and buffering as insertRemotely; the passed metadata, including any changed
     * timestamp property, is sent along with the content for the file's id.
     */
    private File updateRemotely(File data, InputStream localData) throws Exception {
        Random randomGenerator = new Random();
        File result = null;
        // Read once, so that each attempt sends the whole content
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        FileUtils.copy(localData, content);
        for (int n = 0; n < 5; ++n) {
            try {
                InputStreamContent mediaContent = new InputStreamContent(null, new ByteArrayInputStream(content.toByteArray()));
                DriveRequest<File> request = mDrive.files().update(data.getId(), data, mediaContent);
                request.getMediaHttpUploader().setDirectUploadEnabled(true);
                result = request.execute();
                break;
            } catch (GoogleJsonResponseException e) {
                // Apply exponential backoff:
                if (e.getStatusCode() == 403
                        && (e.getDetails().getErrors().get(0).getReason().equals("rateLimitExceeded") || e.getDetails()
                                .getErrors().get(0).getReason().equals("userRateLimitExceeded"))) {
                    Log.d(TAG, Thread.currentThread().getName() + " apply exponential backoff");
                    Thread.sleep((1 << n) * 1000 + randomGenerator.nextInt(1001));
                } else {
                    throw e;
                }
            }
        }
        return result;
    }

    /**
     * Rate-limit errors are retried as in the other remote calls; every other error, including a
     * 404, propagates so pushDelete can decide what to do.
     */
    private void deleteRemotely(String fileId) throws Exception {
        Random randomGenerator = new Random();
        for (int n = 0; n < 5; ++n) {
            try {
                mDrive.files().delete(fileId).execute();
                break;
            } catch (GoogleJsonResponseException e) {
                // Apply exponential backoff:
                if (e.getStatusCode() == 403
                        && (e.getDetails().getErrors().get(0).getReason().equals("rateLimitExceeded") || e.getDetails()
                                .getErrors().get(0).getReason().equals("userRateLimitExceeded"))) {
                    Log.d(TAG, Thread.currentThread().getName() + " apply exponential backoff");
                    Thread.sleep((1 << n) * 1000 + randomGenerator.nextInt(1001));
                } else {
                    throw e;
                }
            }
        }
    }

    /**
     * The remote file's title is the local key: an entry uuid, an attachment name or a preference
     * key. A link is created only when a local counterpart of the file's type exists and is then
     * read back; otherwise, or for an unknown type, null is returned.
     */
    private SyncLink linkWithLocalInstance(File file) {
        SyncLink syncLink = null;
        String uuid = file.getTitle();
        String type = getType(file);

        boolean localInstanceExists = false;
        if ("entry".equals(type)) {
            localInstanceExists = mDB.getEntryByUUID(uuid) != null;
        } else if ("attachment".equals(type)) {
            localInstanceExists = AttachmentSupport.findAttachment(this, uuid) != null;
        } else if ("preference".equals(type)) {
            localInstanceExists = mPrefs.contains(uuid);
        }

        if (localInstanceExists) {
            mDB.createSyncLink(uuid, file.getId(), type);
            syncLink = mDB.getSyncLinkByUuid(uuid);
        }
        return syncLink;
    }

    /**
     * The parent is the cached app folder id, or the Drive "appfolder" alias when nothing is
     * cached yet; the type and timestamp properties are what pulls on other devices read.
     */
    private File buildNewFileForRemote(String title, String type, long timestamp) {
        File data = new File();
        String appFolderId = getAppFolderFileId();
        if (appFolderId == null) {
            appFolderId = "appfolder";
        }
        data.setParents(Collections.singletonList(new ParentReference().setId(appFolderId)));
        data.setTitle(title);

        List<Property> properties = new ArrayList<Property>();
        properties.add(createProperty(PROPERTY_TYPE, type));
        properties.add(createProperty(PROPERTY_TIMESTAMP, Long.toString(timestamp)));

        data.setProperties(properties);

        return data;
    }

    /**
     * PRIVATE visibility keeps the property visible only to the app that set it.
     */
    private Property createProperty(String key, String value) {
        Property p = new Property();
        p.setKey(key);
        p.setValue(value);
        p.setVisibility("PRIVATE");
        return p;
    }

    /**
     * Listing starts just after the given id, e.g. 41 starts at 42, while -1 gives 0 and sets no
     * start, listing from the beginning. Only the app data space is listed, and pages are followed
     * until no page token is left; an IOException on a page is logged and ends paging, returning
     * what was gathered so far.
     */
    private ChangesInfo getChangesInAppFolder(long latestChangeId) throws IOException {
        ChangesInfo result
                = new ChangesInfo();
        Drive.Changes.List request = mDrive.changes().list();
        request.setSpaces("appDataFolder");
        long startChangeId = latestChangeId + 1;
        if (startChangeId != 0) {
            request.setStartChangeId(startChangeId);
        }
        do {
            try {
                ChangeList changes = request.execute();
                result.latestChangeId = changes.getLargestChangeId();
                result.changes.addAll(changes.getItems());
                request.setPageToken(changes.getNextPageToken());
            } catch (IOException e) {
                Log.e(TAG, "An error occurred: " + e.getMessage(), e);
                request.setPageToken(null);
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        return result;
    }

    /**
     * Collects the changes of all pages; latestChangeId is the largest change id reported by the
     * last page read.
     */
    private class ChangesInfo {
        public List<Change> changes = new ArrayList<Change>();
        public Long latestChangeId;
    }

    /**
     * The exception travels as a Serializable extra, so receivers get a copy of it rather than the
     * same object.
     */
    private void broadcastException(Exception e) {
        // Start an intent for broadcasting
        Intent localIntent = new Intent(BROADCAST_ACTION_EXCEPTION);
        localIntent.putExtra(EXTRA_EXCEPTION, e);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * Receivers must read the Bundle under EXTRA_CHANGES and then the list under "changes".
     */
    private void broadcastSyncDone(ArrayList<SyncLink> changes) {
        Intent localIntent = new Intent(BROADCAST_ACTION_SYNC_DONE);
        Bundle b = new Bundle();
        b.putSerializable("changes", changes);

        localIntent.putExtra(EXTRA_CHANGES, b);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void broadcastSyncState(boolean syncing, boolean userTriggered) {
        // Start an intent for broadcasting
        Intent localIntent = new Intent(BROADCAST_ACTION_SYNCSTATE);
        localIntent.putExtra(EXTRA_STATE, syncing);
        localIntent.putExtra(EXTRA_USER_TRIGGERED, userTriggered);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    private void broadcastDoNotDisturb(boolean state, String toast) {
        // Start an intent for broadcasting
        Intent localIntent = new Intent(BROADCAST_ACTION_DONOTDISTURB);
        localIntent.putExtra(EXTRA_STATE, state);
        localIntent.putExtra(EXTRA_TOAST, toast);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    /**
     * The vault is locked before the master phrase is migrated for the given app folder id.
     */
    private void migrateMasterPhrase(String password, String appFolderId) throws Exception {
        CryptoUtils.lockVaultImmediately();
        CryptoUtils.migrateMasterphrase(password, appFolderId);
    }

    /**
     * Checks if the fileId of the AppFolder is already stored in the prefs. If not, it calls Drive to get it and then
     * stores it to prefs.
     *
     * @return the fileId of the current app folder
     */
    private String initAppFolder() throws Exception {
        // Only when nothing is cached is the id fetched via the "appfolder" alias; an error while
        // fetching a cached id propagates and fails the run instead of falling back to the alias.
        File f = null;
        if (mSyncPrefs.contains(PREFS_KEY_APPFOLDER_FILE_ID)) {
            String fileId = mSyncPrefs.getString(PREFS_KEY_APPFOLDER_FILE_ID, null);
            f = mDrive.files().get(fileId).execute();
        }
        if (f == null) {
            f = mDrive.files().get("appfolder").execute();
            // commit is synchronous, so a failed write can be detected and turned into an
            // exception before any sync step relies on the id.
            boolean saved = mSyncPrefs.edit().putString(PREFS_KEY_APPFOLDER_FILE_ID, f.getId()).commit();
            if (!saved) {
                throw new Exception("Saving file-id in sync-prefs failed!");
            }
        }
        return f.getId();
    }

    /**
     * Resolved from the application context, so the static methods can use it without a service
     * instance.
     */
    private static SharedPreferences getSyncPrefs() {
        return App.Companion.getAppContext().getSharedPreferences(SYNC_PREFS_FILE_NAME, MODE_PRIVATE);
    }

    /**
     * Returns null without any request when the file has no download URL, after any non-rate-limit
     * error, or after five rate-limited attempts. The caller owns and must close the returned
     * stream.
     */
    public InputStream getRemoteData(File file) {
        if (file.getDownloadUrl() != null && file.getDownloadUrl().length() > 0) {
            Random randomGenerator = new Random();
            for (int n = 0; n < 5; ++n) {
                try {
                    try {
                        return mDrive.files().get(file.getId()).executeMediaAsInputStream();
                    } catch (GoogleJsonResponseException e) {
                        // Apply exponential backoff:
                        if (e.getStatusCode() == 403
                                && (e.getDetails().getErrors().get(0).getReason().equals("rateLimitExceeded") || e
                                        .getDetails().getErrors().get(0).getReason().equals("userRateLimitExceeded"))) {
                            Log.d(TAG, Thread.currentThread().getName() + " apply exponential backoff");
                            Thread.sleep((1 << n) * 1000 + randomGenerator.nextInt(1001));
                        } else {
                            throw e;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                    break;
                }
            }
        } else {
            // The file doesn't have any content stored on Drive.
        }
        return null;
    }

    private JSONObject getRemoteDataAsJSONObject(File file) throws IOException, JSONException {
        InputStream in = null;
        // The whole body is read into a string before parsing, and the stream is closed even when
        // parsing fails.
        try {
            in = getRemoteData(file);
            String s = FileUtils.toString(in);
            return new JSONObject(s);
        } finally {
            if (in != null)
                in.close();
        }
    }

    /**
     * Serializes the entry to JSON for upload; for entries in the vault, title and sections are
     * removed from the uploaded copy. Returns null when building the JSON fails.
     */
    private InputStream getLocalEntryData(Entry entry) {
        InputStream inputStream = null;
        try {
            JSONObject jo = entry.toJSON();
            // The mask is cleared on the Entry's own flags, so the in-memory Entry's flags
            // change as well as the uploaded copy.
            entry.flags.clearFlag(0xc00L);
            jo.put("flags", entry.flags.toLong());
            if (entry.isInVault()) {
                jo.remove("title");
                jo.remove("sections");
            }
            byte[] content = jo.toString().getBytes();
            inputStream = new ByteArrayInputStream(content);
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return inputStream;
    }

    /**
     * Opens the local attachment file; null when the file is null or cannot be opened.
     */
    private InputStream getLocalAttachmentData(java.io.File file) {
        InputStream inputStream = null;
        if (file != null) {
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                Log.w(TAG, e.getMessage(), e);
            }
        }
        return inputStream;
    }

    /**
     * The type is stored as the value's class name for strings, booleans, integers and longs. With
     * org.json, putting a null value removes the key, so a preference missing locally is written
     * as just its key; on pull that missing type makes setLocalPreference remove the key.
     */
    private InputStream getLocalPreferenceData(String key) {
        InputStream inputStream = null;
        try {
            Object value = mPrefs.getAll().get(key);
            JSONObject jo = new JSONObject();
            String type = null;
            if (value != null) {
                if (value instanceof String) {
                    type = String.class.getName();
                }
                if (value instanceof Boolean) {
                    type = Boolean.class.getName();
                }
                if (value instanceof Integer) {
                    type = Integer.class.getName();
                }
                if (value instanceof Long) {
                    type = Long.class.getName();
                }
            }
            jo.put("key", key);
            jo.put("value", value);
            jo.put("type", type);
            byte[] content = jo.toString().getBytes();
            inputStream = new ByteArrayInputStream(content);
        } catch (JSONException e) {
            Log.w(TAG, e.getMessage(), e);
        }
        return inputStream;
    }

    /**
     * A missing type removes the key locally; an unsupported type is only logged and the editor is
     * applied with no change. Values are written straight to the user preferences.
     */
    private void setLocalPreference(JSONObject jo) {
        String key = jo.optString("key");
        if (key != null) {
            String type = jo.optString("type", null);
            SharedPreferences.Editor editor = mPrefs.edit();
            if (type == null) {
                editor.remove(key);
            } else {
                if (String.class.getName().equals(type)) {
                    editor.putString(key, jo.optString("value"));
                } else if (Boolean.class.getName().equals(type)) {
                    editor.putBoolean(key, jo.optBoolean("value"));
                } else if (Integer.class.getName().equals(type)) {
                    editor.putInt(key, jo.optInt("value"));
                } else if (Long.class.getName().equals(type)) {
                    editor.putLong(key, jo.optLong("value"));
                } else {
                    Log.w(TAG, "Cannot set preference with not supported type: " + jo);
                }
            }
            editor.apply();
        }
    }

    /**
     * Deletes all files in the app folder.
     *
     * @throws IOException if an error occurred.
     */
    private void deleteFilesInAppFolder() throws IOException {
        // Deletes the listed files one by one without backoff; the first failure stops the loop
        // and reaches onHandleIntent, leaving the remaining files in place.
        List<File> result = listFilesInAppFolder();
        for (File f : result) {
            mDrive.files().delete(f.getId()).execute();
            Log.d(TAG, "Deleted " + f.getTitle());
        }
    }

    /**
     * Lists the files in the app folder.
     */
    private List<File> listFilesInAppFolder() throws IOException {
        // Lists files whose parent is the "appfolder" alias and follows page tokens until none
        // remain.
        List<File> result = new ArrayList<File>();
        Drive.Files.List request = mDrive.files().list();
        request.setQ("'appfolder' in parents");

        do {
            try {
                FileList files = request.execute();
                result.addAll(files.getItems());
                request.setPageToken(files.getNextPageToken());
            } catch (IOException e) {
                Log.e(TAG, "An error occurred: " + e.getMessage(), e);
                // a partial list would let delete-all end as a success with files left
                throw e;
            }
        } while (request.getPageToken() != null && request.getPageToken().length() > 0);
        return result;
    }

}
