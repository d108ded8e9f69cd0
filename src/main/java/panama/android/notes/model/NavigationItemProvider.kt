/*
 * Builds and holds the ordered list of drawer rows. The order is: all notes, a categories header,
 * every category from CategoryRepository, an add-category row, then reminders, vault, archive,
 * trash and the meta rows. The list is built in init and changes only when rebuild() is called, so
 * callers must call it after categories change. Position lookups serve a count/getItem pair, and
 * num lookups serve navigation.
 */
package panama.android.notes.model

import android.content.Context
import android.view.ContextThemeWrapper

import androidx.core.content.ContextCompat

import javax.inject.Inject
import javax.inject.Singleton

import panama.android.notes.R

@Singleton
class NavigationItemProvider @Inject constructor(
   private val context: Context,
   private val categoryRepository: CategoryRepository
) {

   private var items = emptyList<NavigationItem>()
   /**
    * Drawables are loaded with the app theme applied instead of the bare context's theme.
    */
   private val themedContext = ContextThemeWrapper(context, R.style.Theme_App)

   /**
    * Properties initialize in declaration order. themedContext is declared above this block, so it
    * is already set when rebuild runs here.
    */
   init {
      rebuild()
   }

   fun requireItemByNum(num: Int): NavigationItem {
      // Throws NoSuchElementException when no row has that num.
      return items.first { it.num == num }
   }

   fun getItemByNum(num: Int): NavigationItem? {
      return items.find { it.num == num }
   }

   fun getItemByNumOrDefault(num: Int): NavigationItem {
      // Falls back to the all-notes row, which rebuild adds first. For example, a deleted
      // category's num returns all notes.
      return getItemByNum(num) ?: requireItemByNum(NavigationItem.NUM_ALL_NOTES)
   }

   fun getItem(position: Int): NavigationItem {
      // Position is the index in build order: 0 is all notes, 1 the categories header, and 2 the
      // first category if there is one.
      return items[position]
   }

   fun getItemCount(): Int {
      return items.size
   }

   fun rebuild() {
      items = buildList {
         add(NavigationItem(
            num = NavigationItem.NUM_ALL_NOTES,
            titleResId = R.string.nav_all_notes_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.nav_all_24),
            state = EntriesFilter.STATE_NORMAL
         ))
         // The header row has no icon and keeps the default state.
         add(NavigationItem(
            num = NavigationItem.NUM_META_CATEGORIES,
            titleResId = R.string.nav_categories_label
         ))
         // Categories keep the order getAll returns, and their count shifts the position of every
         // later row.
         addAll(categoryRepository.getAll())
         add(NavigationItem(
            num = NavigationItem.NUM_META_ADD_CATEGORY,
            titleResId = R.string.categories_add_action,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.add_24)
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_REMINDERS,
            titleResId = R.string.nav_reminders_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.alert_24),
            state = EntriesFilter.STATE_NORMAL
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_VAULT,
            titleResId = R.string.nav_vault_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.lock_24),
            state = EntriesFilter.STATE_VAULT
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_ARCHIVE,
            titleResId = R.string.nav_archive_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.archive_24),
            state = EntriesFilter.STATE_ARCHIVE
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_TRASH,
            titleResId = R.string.nav_trash_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.delete_24),
            state = EntriesFilter.STATE_TRASH
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_META_BACKUP_RESTORE,
            titleResId = R.string.nav_backup_restore_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.storage_24)
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_META_SETTINGS,
            titleResId = R.string.nav_settings_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.settings_24)
         ))
         add(NavigationItem(
            num = NavigationItem.NUM_META_ABOUT,
            titleResId = R.string.nav_about_label,
            iconDrawable = ContextCompat.getDrawable(themedContext, R.drawable.help_24)
         ))
      }
   }
}
