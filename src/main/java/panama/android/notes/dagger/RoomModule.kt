/*
 * Supplies the Room database and the entry data layer to the component, holding one database
 * instance built when the module is constructed with the App. The providers hand out that instance
 * or objects taken from it, so the DAO passed to EntryRepository and the one injected directly
 * come from the same database.
 */
package panama.android.notes.dagger

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

import panama.android.notes.App
import panama.android.notes.model.AppDatabase
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntryDao
import panama.android.notes.model.EntryRepository
import panama.android.notes.support.Prefs
import panama.android.notes.support.ReminderUtils

@Module
class RoomModule(app: App) {
    private val appDatabase: AppDatabase = Room.databaseBuilder(app, AppDatabase::class.java, "notes_db")
            .addCallback(object : RoomDatabase.Callback() {
                // Runs only when the database file is first created, not after migrations, seeding
                // the entry_order counter with 0.
                override fun onCreate(db: SupportSQLiteDatabase) {
                    db.execSQL("INSERT OR REPLACE INTO sequence (name,value) VALUES('entry_order', 0)")
                }
            })
            .addMigrations(AppDatabase.MIGRATION_8_9, AppDatabase.MIGRATION_9_10)
            .build()

    @Singleton
    @Provides
    fun provideAppDatabase(): AppDatabase {
        return appDatabase
    }

    @Singleton
    @Provides
    fun provideEntryDao(): EntryDao {
        return appDatabase.entryDao()
    }

    @Singleton
    @Provides
    fun provideEntryRepository(context: Context, prefs: Prefs, categoryRepository: CategoryRepository,
                               reminderUtils: ReminderUtils): EntryRepository {
        return EntryRepository(context, prefs, appDatabase.entryDao(), appDatabase.sequenceDao(), categoryRepository, reminderUtils)
    }
}
