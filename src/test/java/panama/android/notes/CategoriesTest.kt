package panama.android.notes

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.jaredrummler.android.colorpicker.ColorPanelView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import panama.android.notes.dialogs.CategoryPickerDialog
import panama.android.notes.model.Category
import panama.android.notes.model.Entry
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CategoriesTest {

    private val presets = listOf("General", "Important", "Personal", "Work", "Shopping")

    private fun start(intent: Intent? = null): ActivityController<CategorySettingsActivity> {
        val controller = Robolectric.buildActivity(CategorySettingsActivity::class.java, intent).setup()
        idle()
        return controller
    }

    private fun CategorySettingsActivity.list(): RecyclerView = findViewById<RecyclerView>(R.id.listview)!!

    private fun CategorySettingsActivity.row(position: Int): View {
        idle()
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun CategorySettingsActivity.rowTitles(): List<String> =
        (0 until list().adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.title)!!.text.toString() }

    private fun CategorySettingsActivity.editDialog(): AlertDialog {
        val fragment = supportFragmentManager.findFragmentByTag("edit_category") as DialogFragment
        return fragment.dialog as AlertDialog
    }

    private fun CategorySettingsActivity.viewModel() = ViewModelProvider(this)[CategorySettingsViewModel::class.java]

    @Test
    fun listShowsCategoriesAndOnlyTheDefaultLacksDelete() {
        val activity = start().get()

        assertEquals(presets, activity.rowTitles())
        val first = activity.row(0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.lbl_default)!!.visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.bt_delete)!!.visibility)
        val second = activity.row(1)
        assertEquals(View.GONE, second.findViewById<View>(R.id.lbl_default)!!.visibility)
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.bt_delete)!!.visibility)
    }

    @Test
    fun addCategoryActionOpensAddDialogAndTheNewCategoryReachesListAndDrawer() {
        val controller = start(Intent(CategorySettingsActivity.ACTION_ADD_CATEGORY))
        val activity = controller.get()

        val dialog = activity.editDialog()
        assertEquals(activity.getString(R.string.categories_add_dialog_title),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        dialog.findViewById<EditText>(R.id.title)!!.setText("Travel")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val added = activity.categoryRepository.getAll().first()
        assertEquals("Travel", added.title)
        assertEquals(presets.size, added.num)
        assertEquals(activity.getColor(R.color.preset_category_general), added.color)
        assertFalse(added.isDefault)
        assertEquals(listOf("Travel") + presets, activity.rowTitles())
        assertEquals("Travel", activity.viewModel().navigationItemProvider.getItemByNum(added.num)!!.title)

        // The action is used up: resuming again opens no second dialog.
        controller.pause().resume()
        idle()
        assertNull(activity.supportFragmentManager.findFragmentByTag("edit_category"))
    }

    @Test
    fun editChangesTitleColourAndMakesItTheOnlyDefault() {
        val controller = start()
        controller.get().row(3).performClick()
        idle()
        // recreated (e.g. rotated), the open dialog closes instead of crashing the screen
        controller.recreate()
        idle()
        val activity = controller.get()
        assertNull(activity.supportFragmentManager.findFragmentByTag("edit_category"))
        activity.row(3).performClick()
        idle()
        val dialog = activity.editDialog()
        val title = dialog.findViewById<EditText>(R.id.title)!!
        assertEquals("Work", title.text.toString())
        val defaultBox = dialog.findViewById<CheckBox>(R.id.cb_default)!!
        assertFalse(defaultBox.isChecked)

        // Pick a colour: the colour row opens the picker, a preset is tapped, then "Select".
        val oldColor = activity.categoryRepository.getAll()[3].color
        dialog.findViewById<View>(R.id.color_picker)!!.performClick()
        idle()
        val picker = (activity.supportFragmentManager.findFragmentByTag("colorpicker") as DialogFragment).dialog as AlertDialog
        val preset = panels(picker.window!!.decorView).first { it.color != oldColor }
        val newColor = preset.color
        preset.performClick()
        idle()
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(newColor, dialog.findViewById<ColorPanelView>(R.id.color_panel)!!.color)

        title.setText("Office")
        defaultBox.isChecked = true
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()

        val categories = activity.categoryRepository.getAll()
        assertEquals("Office", categories[3].title)
        assertEquals(newColor, categories[3].color)
        assertEquals(listOf(3), categories.filter { it.isDefault }.map { it.num })
        assertEquals(3, activity.categoryRepository.default.num)
        assertEquals(View.VISIBLE, activity.row(3).findViewById<View>(R.id.lbl_default)!!.visibility)
        assertEquals(View.GONE, activity.row(0).findViewById<View>(R.id.lbl_default)!!.visibility)
    }

    private fun panels(view: View): List<ColorPanelView> = when (view) {
        is ColorPanelView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { panels(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun deleteAfterConfirmMovesItsNotesToTheDefaultCategory() {
        val activity = start().get()
        val note = Entry().apply { title = "passport"; categoryNum = 2 }
        runBlocking { activity.entryRepository.save(note) }

        activity.row(2).findViewById<View>(R.id.bt_delete)!!.performClick()
        idle()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { activity.categoryRepository.getAll().size == presets.size - 1 }

        assertEquals(presets - "Personal", activity.rowTitles())
        assertEquals(0, runBlocking { activity.entryRepository.get(note.id) }!!.categoryNum)
        assertEquals(activity.getString(R.string.categories_delete_succeeded_message), ShadowToast.getTextOfLatestToast())
        assertNull(activity.viewModel().navigationItemProvider.getItemByNum(2))
    }

    @Test
    fun deletingTheDefaultCategoryIsRefused() {
        val activity = start().get()
        val default = activity.categoryRepository.default

        activity.viewModel().deleteCategory(default)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(activity.getString(R.string.categories_delete_failed_message), ShadowToast.getTextOfLatestToast())
        assertEquals(presets, activity.categoryRepository.getAll().map { it.title })
    }

    @Test
    fun dragOnTheHandleReordersAndTheOrderSurvivesARestart() {
        val controller = start()
        val activity = controller.get()
        val list = activity.list()
        val row = activity.row(0)
        val handle = row.findViewById<View>(R.id.handle)!!
        val x = handle.left + handle.width / 2f
        val y = row.top + row.height / 2f

        val down = SystemClock.uptimeMillis()
        fun touch(action: Int, toY: Float) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, toY, 0))
            idle()
        }
        touch(MotionEvent.ACTION_DOWN, y)
        touch(MotionEvent.ACTION_MOVE, y + row.height / 2f)
        touch(MotionEvent.ACTION_MOVE, y + row.height * 1.2f)
        touch(MotionEvent.ACTION_UP, y + row.height * 1.2f)
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)

        val expected = listOf("Important", "General") + presets.drop(2)
        waitUntil { activity.categoryRepository.getAll().map { it.title } == expected }

        // "Restart": the repository reads the stored order again and a new screen shows it.
        controller.pause().stop().destroy()
        activity.categoryRepository.reload()
        assertEquals(expected, activity.categoryRepository.getAll().map { it.title })
        assertEquals(expected, start().get().rowTitles())
    }

    @Test
    fun pickerListsCategoriesAndReturnsTheChosenOne() {
        val activity = start().get()
        var chosen: Category? = null
        val picker = CategoryPickerDialog.newInstance(activity.categoryRepository.default) { chosen = it }
        picker.show(activity.supportFragmentManager, "picker")
        idle()

        val listView = picker.dialog!!.findViewById<ListView>(R.id.listview)!!
        assertEquals(presets, (0 until listView.adapter.count).map { (listView.adapter.getItem(it) as Category).title })
        val view = listView.adapter.getView(3, null, listView) as TextView
        assertEquals("Work", view.text.toString())
        assertNotNull(view.compoundDrawablesRelative[0])

        listView.performItemClick(view, 3, listView.adapter.getItemId(3))
        idle()
        assertEquals("Work", chosen!!.title)
        assertTrue(picker.dialog == null || !picker.dialog!!.isShowing)
    }
}
