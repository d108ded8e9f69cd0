/*
 * Application entry point that builds the Dagger graph, injects its own fields and publishes the
 * component and application context through companion statics for code that cannot be injected. It
 * observes the process lifecycle, so each move to the background locks the vault and tries an
 * automatic backup. Startup runs a migration check on the main thread, then re-pins status bar
 * entries if a migration ran and performs cleanup on a background IO scope. Release logging
 * forwards only warnings and errors to Crashlytics.
 */
package panama.android.notes

import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.firebase.crashlytics.FirebaseCrashlytics
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import panama.android.notes.dagger.AppComponent
import panama.android.notes.dagger.AppModule
import panama.android.notes.dagger.DaggerAppComponent
import panama.android.notes.dagger.RoomModule
import panama.android.notes.model.EntryDao
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.AppMigrator
import panama.android.notes.support.AttachmentManager
import panama.android.notes.support.BackupManager
import panama.android.notes.support.Prefs
import panama.android.notes.support.ReminderUtils
import panama.android.notes.support.VaultManager
import timber.log.Timber

class App : Application(), DefaultLifecycleObserver{

    @Inject
    lateinit var entryDao : EntryDao
    /**
     * Lazy wrappers build the repository and reminder helper on the first get(), which only
     * happens inside background coroutines.
     */
    @Inject
    lateinit var entryRepository: dagger.Lazy<EntryRepository>
    @Inject
    lateinit var attachmentManager: AttachmentManager
    @Inject
    lateinit var vaultManager: VaultManager
    @Inject
    lateinit var reminderUtils: dagger.Lazy<ReminderUtils>
    @Inject
    lateinit var backupManager: BackupManager
    @Inject
    lateinit var prefs: Prefs
    @Inject
    lateinit var appMigrator: AppMigrator

    private val coroutineScopeSupervisor = SupervisorJob() // so a failing child doesn't cancel the whole scope
    private val coroutineScope = CoroutineScope(Dispatchers.IO + coroutineScopeSupervisor)

    override fun onCreate() {
        // The graph is built and injected before super.onCreate() and before any injected field is
        // read, and appComponent is assigned before anything else can look it up.
        val component = DaggerAppComponent.builder()
                .appModule(AppModule(this))
                .roomModule(RoomModule(this))
                .build()
        component.inject(this)
        appComponent = component
        super<Application>.onCreate()
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appContext = applicationContext

        // query the database once at startup, blocking
        runBlocking {
            entryDao.getMaxOrder()
        }
        Timber.plant(ReleaseTree()) // for logging release builds
        // migrateIfNeeded runs synchronously, and its result alone decides whether re-pinning
        // happens; re-pinning finishes before cleanup starts because both run in the same
        // coroutine.
        val migration = appMigrator.migrateIfNeeded()
        coroutineScope.launch {
            if (migration) doRepinAfterUpdate()
            initialCleanup()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // app is gone to background
        Timber.d( "App in background")
        // The delay flag is one-shot: delayLockWhenInBackground() arms it, and this onStop
        // consumes and resets it, so the next background transition locks immediately again.
        if (sDelayLockWhenInBackground) vaultManager.lockVaultSoon()
        else vaultManager.lockVaultImmediately()
        sDelayLockWhenInBackground = false

        // The backup runs off the main thread, and any Throwable it throws is turned into a long
        // toast carrying the exception message.
        coroutineScope.launch {
            try {
                backupManager.performAutoBackupIfNecessary()
            } catch (e : Throwable) {
                // catch all errors during backup to show a useful message to the user
                Handler(mainLooper).post {
                    // use a post to ensure the toast is shown on the ui-thread
                    Toast.makeText(appContext, getString(R.string.backups_autobackup_failed_message, e.message), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // Cancelling the supervisor cancels every coroutine still running in coroutineScope.
        coroutineScopeSupervisor.cancel()
    }

    /**
     * Re-pins all entries pinned to the status bar after an update.
     */
    private suspend fun doRepinAfterUpdate() {
        reminderUtils.get().pinEntries(entryRepository.get().getAllPinnedToStatusBar())
    }

    /**
     * Misc-cleanup done async on the IO dispatcher
     */
    private suspend fun initialCleanup() {
        withContext(Dispatchers.IO){
                attachmentManager.deleteUnusedAttachments()
                // Unused attachments are always purged, but old trash is deleted only when the
                // user preference allows it.
                if (prefs.isAutoCleanupTrash)
                    entryRepository.get().deleteOldTrash()
        }
    }

    companion object {
        private var sDelayLockWhenInBackground = false

        @JvmStatic
        fun delayLockWhenInBackground() {
            sDelayLockWhenInBackground = true
        }

        /**
         * This stays null until onCreate has run.
         */
        var appContext: Context? = null
        /**
         * Reading this before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        @JvmStatic
        lateinit var appComponent: AppComponent

        /** An event of the earlier versions' classes (backup, restore), logged with its tag. */
        @JvmStatic
        fun trackEvent(tag: String, category: String, action: String, label: String) {
            // For example, trackEvent("Backup", "backup", "start", "auto") logs "backup start
            // auto" at info level under tag Backup. With only ReleaseTree planted, that line is
            // dropped.
            Timber.tag(tag).i("%s %s %s", category, action, label)
        }
    }

    /**
     * WARN and ERROR messages become Crashlytics breadcrumbs of the form "tag: message", where a
     * null tag prints as "null". An attached throwable is also recorded as a non-fatal exception.
     */
    class ReleaseTree : Timber.Tree() {

        override fun isLoggable(tag: String?, priority: Int): Boolean {
            return priority == Log.ERROR || priority == Log.WARN
        }

        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
            if (isLoggable(tag, priority)) {
                FirebaseCrashlytics.getInstance().log("$tag: $message")
                if (t != null) {
                    FirebaseCrashlytics.getInstance().recordException(t)
                }
            }
        }
    }

}
