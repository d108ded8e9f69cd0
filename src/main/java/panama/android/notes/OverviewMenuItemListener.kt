/*
 * While a collapsible menu item is expanded, hides the normal, trash and vault menu groups and the
 * add button, then restores them on collapse.
 */
package panama.android.notes

import android.view.Menu
import android.view.MenuItem

class OverviewMenuItemListener(
    private val menu: Menu,
    private val activity: OverviewActivity
) : MenuItem.OnActionExpandListener {

    override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
        menu.setGroupVisible(R.id.menu_group_normal, false)
        menu.setGroupVisible(R.id.menu_group_trash, false)
        menu.setGroupVisible(R.id.menu_group_vault, false)
        activity.views.btAdd.hide()
        return true
    }

    override fun onMenuItemActionCollapse(menuItem: MenuItem): Boolean {
        // The groups hidden on expand are not re-shown directly; invalidating makes the activity
        // rebuild the menu.
        activity.invalidateOptionsMenu()
        // Requires the current navigation item to be set already; a null value throws here.
        val currentItem = activity.viewModel.currentNavigationItem.value!!
        // The add button comes back only where the current item allows creating notes, so it stays
        // hidden elsewhere.
        if (currentItem.allowsCreatingNotes()) {
            activity.views.btAdd.show()
        }
        return true
    }

}
