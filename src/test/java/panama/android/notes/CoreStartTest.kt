package panama.android.notes

import android.database.sqlite.SQLiteDatabase
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import panama.android.notes.dagger.RoomModule
import panama.android.notes.model.CategoryRepository
import panama.android.notes.model.EntriesFilter
import panama.android.notes.model.Entry
import panama.android.notes.model.FlagsWrapper

/**
 * The app's start (App from the manifest): database, prefs migration, preset categories, Room
 * migrations from 8 and 9, start-up cleanup, and the repository's save/get/filter round trip.
 */
@RunWith(RobolectricTestRunner::class)
class CoreStartTest {

    private val app get() = RuntimeEnvironment.getApplication() as App

    private fun entry(title: String, text: String, categoryNum: Int = 0, flags: Long = 0L) = Entry().apply {
        this.title = title
        sections = listOf(Entry.Section(text, true, false))
        this.categoryNum = categoryNum
        this.flags = FlagsWrapper(flags)
    }

    private fun titles(filter: EntriesFilter.Builder) =
        runBlocking { app.entryRepository.get().get(filter.build()).map { it.title } }

    @Test
    fun appStartCreatesDatabaseStoresVersionAndSeedsCategories() {
        SQLiteDatabase.openDatabase(app.getDatabasePath("notes_db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            assertEquals(10, db.version)
            db.rawQuery("SELECT value FROM sequence WHERE name = ?", arrayOf("entry_order")).use {
                assertTrue(it.moveToFirst())
                assertEquals(0L, it.getLong(0))
            }
        }
        assertEquals(170000, app.prefs.version)
        val categories = CategoryRepository(app, app.prefs).getAll()
        assertEquals(listOf("General", "Important", "Personal", "Work", "Shopping"), categories.map { it.title })
        assertEquals(listOf(true, false, false, false, false), categories.map { it.isDefault })
    }

    /** Replaces notes_db by an old-version file made with [create], then opens it as RoomModule does. */
    private fun openOld(version: Int, create: SQLiteDatabase.() -> Unit): Pair<Map<String, Entry>, Long> {
        val path = app.getDatabasePath("notes_db")
        SQLiteDatabase.deleteDatabase(path)
        SQLiteDatabase.openOrCreateDatabase(path, null).use {
            it.create()
            it.version = version
        }
        val database = RoomModule(app).provideAppDatabase()
        return runBlocking {
            val entries = database.entryDao().get(EntriesFilter().asRawQuery())
            val sequence = withContext(Dispatchers.IO) { database.sequenceDao().getSequenceValue("entry_order") }
            database.close()
            Pair(entries.associateBy { it.id }, sequence)
        }
    }

    private val sectionsJson = """[{"id":"s1","text":"milk","checkable":true,"checked":false}]"""

    @Test
    fun migratesVersion8DatabaseWithNullTitle() {
        val (entries, sequence) = openOld(8) {
            execSQL("CREATE TABLE entry (_id text primary key, title text, text text, created_millis integer, " +
                "last_modified_millis integer, flags integer, remind_millis integer, _order integer, color_num integer, " +
                "remind_base_millis integer, remind_repeat_mode integer, attachments text)")
            execSQL("INSERT INTO entry VALUES (?,?,?,1000,2000,4,0,7,1,0,0,?)", arrayOf("a", "Shopping", sectionsJson, """["img.jpg"]"""))
            execSQL("INSERT INTO entry (_id, title, text) VALUES (?,NULL,?)", arrayOf("b", """[{"id":"s2","text":"only text","checkable":false,"checked":false}]"""))
        }
        val a = entries.getValue("a")
        assertEquals(listOf("Shopping", "SHOPPING MILK ", "milk", "1", "[img.jpg]", "4"),
            listOf(a.title, a.uppercaseText, a.sections[0].text, a.categoryNum.toString(), a.attachments.toString(), a.flags.toLong().toString()))
        val b = entries.getValue("b")
        assertEquals(listOf("", "ONLY TEXT ", "0", "[]"), listOf(b.title, b.uppercaseText, b.categoryNum.toString(), b.attachments.toString()))
        assertEquals(7L, sequence)
    }

    @Test
    fun migratesVersion9DatabaseWithNullTitle() {
        val (entries, sequence) = openOld(9) {
            execSQL("CREATE TABLE entry (id text not null primary key, title text, text text, created_millis integer not null, " +
                "last_modified_millis integer not null, flags integer not null, remind_millis integer not null, _order integer not null, " +
                "category_num integer not null, remind_base_millis integer not null, remind_repeat_mode integer not null, " +
                "attachments text, uppercase_text text)")
            execSQL("CREATE TABLE sequence (name text not null primary key, value integer not null)")
            execSQL("INSERT INTO sequence VALUES ('entry_order', 3)")
            execSQL("INSERT INTO entry VALUES (?,NULL,?,1000,2000,0,0,3,2,0,0,NULL,'MILK ')", arrayOf("c", sectionsJson))
        }
        val c = entries.getValue("c")
        assertEquals(listOf("", "MILK ", "milk", "2", "[]"), listOf(c.title, c.uppercaseText, c.sections[0].text, c.categoryNum.toString(), c.attachments.toString()))
        assertEquals(3L, sequence)
    }

    @Test
    fun startupCleanupDeletesUnusedAttachmentsAndOldTrash() {
        val repository = app.entryRepository.get()
        val used = entry("used", "").apply { attachments = mutableListOf("used.jpg") }
        val oldTrash = entry("old", "", flags = FlagsWrapper.FLAG_TRASH).apply {
            createdMillis = 1L
            lastModifiedMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(22)
        }
        val newTrash = entry("new", "", flags = FlagsWrapper.FLAG_TRASH)
        runBlocking { repository.save(listOf(used, oldTrash, newTrash)) }
        val dir = File(app.filesDir, "attachments/1").apply { mkdirs() }
        val hourAgo = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(1)
        val (usedFile, orphan, fresh) = listOf("used.jpg", "orphan.jpg", "fresh.jpg").map { File(dir, it).apply { writeText("x") } }
        usedFile.setLastModified(hourAgo)
        orphan.setLastModified(hourAgo)
        app.prefs.setAutoCleanupTrash(true)

        app.onCreate() // the start again, now with data to clean up (cleanup runs on IO)
        val deadline = System.currentTimeMillis() + 10_000
        while ((orphan.exists() || runBlocking { repository.get(oldTrash.id) } != null) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }

        assertFalse(orphan.exists())
        assertTrue(usedFile.exists() && fresh.exists())
        runBlocking {
            assertNull(repository.get(oldTrash.id))
            assertEquals("new", repository.get(newTrash.id)?.title)
        }
    }

    @Test
    fun repositorySavesAndFiltersByCategoryStateSearchAndSort() {
        val apple = entry("apple", "crumble", categoryNum = 0).apply { attachments = mutableListOf("a.jpg") }
        val zucchini = entry("Zucchini", "soup", categoryNum = 1)
        val cherry = entry("Cherry", "pie", categoryNum = 0, flags = FlagsWrapper.FLAG_TRASH)
        runBlocking { app.entryRepository.get().save(listOf(apple, zucchini, cherry)) }

        val loaded = runBlocking { app.entryRepository.get().get(apple.id)!! }
        assertEquals(listOf("crumble", "true", "[a.jpg]", "APPLE CRUMBLE "),
            listOf(loaded.sections[0].text, loaded.sections[0].checkable.toString(), loaded.attachments.toString(), loaded.uppercaseText))
        val normal = EntriesFilter.Builder().setState(EntriesFilter.STATE_NORMAL)
        assertEquals(listOf("Zucchini", "apple"), titles(normal))
        assertEquals(listOf("apple"), titles(EntriesFilter.Builder(normal.build()).setCategoryNum(0)))
        assertEquals(listOf("Cherry"), titles(EntriesFilter.Builder().setState(EntriesFilter.STATE_TRASH)))
        assertEquals(listOf("Zucchini"), titles(EntriesFilter.Builder(normal.build()).setSearchQuery("sou")))
        assertEquals(listOf("apple", "Zucchini"), titles(EntriesFilter.Builder(normal.build()).setSortOrder(EntriesFilter.SORT_ORDER_ALPHABETICALLY)))
        assertEquals(listOf("apple", "Zucchini"), titles(EntriesFilter.Builder(normal.build()).setGroupByCategory(true)))
    }
}
