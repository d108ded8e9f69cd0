/*
 * Describes which notes to list and in what order, and turns that description into a Room raw
 * query on the entry table. A filter is assembled through the nested Builder, which either starts
 * from defaults or copies an existing filter, and is then passed to asRawQuery. asRawQuery appends
 * one WHERE condition for each active field and picks an ORDER BY from the state and
 * SORT_ORDER_ITEMS. equals and hashCode cover all six fields, so two filters built separately
 * compare equal when their settings match. The companion holds the integer codes for states and
 * sort orders, plus four ready-made filters that differ only in state.
 */
package panama.android.notes.model

import android.text.TextUtils
import androidx.annotation.DrawableRes
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.sqlite.db.SupportSQLiteQuery
import androidx.sqlite.db.SupportSQLiteQueryBuilder
import java.util.Locale
import panama.android.notes.R

class EntriesFilter {

  /**
   * Null or empty adds no text condition to the query.
   */
  var searchQuery: String? = null
    private set
  /**
   * Any negative value, including the default -1, turns the category condition off; 0 or more must
   * match category_num exactly.
   */
  var categoryNum: Int = -1
    private set
  /**
   * One of the STATE_ constants; the default STATE_ANY adds no flag condition and orders by _order
   * descending.
   */
  var state: Int = STATE_ANY
    private set
  var remindersOnly: Boolean = false
    private set
  /**
   * Index into SORT_ORDER_ITEMS, so it must lie in 0..4; any other value makes asRawQuery throw
   * ArrayIndexOutOfBoundsException, even for states that ignore the sort order.
   */
  var sortOrder: Int = SORT_ORDER_MANUAL
    private set
  /**
   * Never read by asRawQuery; it only takes part in equals, hashCode and Builder copying.
   */
  var isGroupByCategory: Boolean = false
    private set

  /**
   * Holds this instance's monitor while it reads the fields. The selection starts from (1=1) so
   * that each later condition can be appended with a leading AND, whatever was added before it.
   * Placeholders and args are added in the same order, so each ? binds to the matching argument.
   */
  @Synchronized
  fun asRawQuery(): SupportSQLiteQuery {
    val query = SupportSQLiteQueryBuilder.builder("entry")
    val selection = StringBuilder("(1=1)")
    // Arguments for the ? placeholders in selection
    val args = ArrayList<String>()

    if (! TextUtils.isEmpty(searchQuery)) {
      selection.append(" AND (uppercase_text LIKE ? ESCAPE '\\')")
      // The term is uppercased so it compares against uppercase_text, and the % signs match it
      // anywhere. For example, "milk" becomes "%MILK%". A typed %, _ or \ is escaped and matches
      // only itself.
      args.add("%" + searchQuery!!.uppercase(Locale.getDefault())
        .replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + "%")
    }

    if (categoryNum >= 0) {
      selection.append(" AND (category_num = ?)")
      args.add(categoryNum.toString())
    }

    if (remindersOnly) {
      // STRFTIME('%s', 'now') yields the current Unix time in seconds, and multiplying by 1000
      // puts it in the units of the millisecond column, so only reminders still in the future
      // pass.
      selection.append(" AND (remind_millis > (STRFTIME('%s', 'now') * 1000))")
    }

    // Looked up before the state is examined, so an out-of-range sortOrder fails here even for
    // trash.
    val sortOrderItem = SORT_ORDER_ITEMS[sortOrder]
    if (state == STATE_TRASH) {
      // Trash always lists the most recently modified first and ignores sortOrder.
      selection.append(" AND ((flags & 2) > 0)")
      query.orderBy("last_modified_millis desc")
    }
    else if (state == STATE_NORMAL) {
      // 4106 is 2 + 8 + 4096. This branch keeps rows with none of those bits set, while the vault
      // and archive branches keep rows where exactly 8 or exactly 4096 is set among them. For
      // example, flags 8 passes only the vault test, and flags 10 fails all three and matches only
      // the trash test.
      selection.append(" AND ((flags & 4106) = 0)")
      query.orderBy(sortOrderItem.orderSql)
    }
    else if (state == STATE_VAULT) {
      selection.append(" AND ((flags & 4106) = 8)")
      query.orderBy(sortOrderItem.orderSql)
    }
    else if (state == STATE_ARCHIVE) {
      selection.append(" AND ((flags & 4106) = 4096)")
      query.orderBy(sortOrderItem.orderSql)
    }
    else {
      // Reached for STATE_ANY and for any unknown state value.
      query.orderBy("_order desc")
    }

    query.selection(selection.toString(), args.toTypedArray())

    return query.create()
  }

  /**
   * Dragging only fits a list shown in _order; trash is always sorted by modification time, so it
   * stays off there even with SORT_ORDER_MANUAL.
   */
  val isDragEnabled: Boolean
    get() = sortOrder == SORT_ORDER_MANUAL && state != STATE_TRASH

  override fun equals(o: Any?): Boolean {
    if (this === o) return true
    if (o == null || javaClass != o.javaClass) return false

    val that = o as EntriesFilter

    // The last operand compares searchQuery null-safely; null and an empty string count as
    // different here, although asRawQuery treats both alike.
    return categoryNum == that.categoryNum && state == that.state &&
        remindersOnly == that.remindersOnly && sortOrder == that.sortOrder &&
        isGroupByCategory == that.isGroupByCategory &&
        if (searchQuery != null) searchQuery == that.searchQuery else that.searchQuery == null
  }

  override fun hashCode(): Int {
    // Uses the same fields as equals, combined with the multiplier 31, so equal filters give equal
    // hashes.
    var result = if (searchQuery != null) searchQuery.hashCode() else 0
    result = 31 * result + categoryNum
    result = 31 * result + state
    result = 31 * result + (if (remindersOnly) 1 else 0)
    result = 31 * result + sortOrder
    result = 31 * result + (if (isGroupByCategory) 1 else 0)
    return result
  }

  /**
   * With from given, its six fields are copied into a fresh filter, so later setter calls leave
   * the source untouched.
   */
  class Builder @JvmOverloads constructor(from: EntriesFilter? = null) {
    private val filter: EntriesFilter = EntriesFilter()

    init {
      if (from != null) {
        filter.searchQuery = from.searchQuery
        filter.categoryNum = from.categoryNum
        filter.state = from.state
        filter.remindersOnly = from.remindersOnly
        filter.sortOrder = from.sortOrder
        filter.isGroupByCategory = from.isGroupByCategory
      }
    }

    /**
     * Each setter writes straight into the pending filter without checks and returns this for
     * chaining.
     */
    fun setSearchQuery(searchQuery: String?): Builder {
      filter.searchQuery = searchQuery
      return this
    }

    fun setCategoryNum(categoryNum: Int): Builder {
      filter.categoryNum = categoryNum
      return this
    }

    fun setState(state: Int): Builder {
      filter.state = state
      return this
    }

    fun setRemindersOnly(remindersOnly: Boolean): Builder {
      filter.remindersOnly = remindersOnly
      return this
    }

    fun setSortOrder(sortOrder: Int): Builder {
      filter.sortOrder = sortOrder
      return this
    }

    fun setGroupByCategory(groupByCategory: Boolean): Builder {
      filter.isGroupByCategory = groupByCategory
      return this
    }

    /**
     * Returns the builder's own instance rather than a copy, so setters called after build() still
     * change it.
     */
    fun build(): EntriesFilter {
      return filter
    }
  }

  /**
   * Ties one sort order to its icon, label, menu item and SQL ORDER BY text; num must equal its
   * position in SORT_ORDER_ITEMS because asRawQuery indexes the array by sortOrder.
   */
  class SortOrderItem constructor(
    val num: Int,
    @field:DrawableRes @param:DrawableRes val iconResId: Int,
    @field:StringRes @param:StringRes val nameResId: Int,
    @field:IdRes @param:IdRes val menuItemId: Int,
    val orderSql: String
  )

  companion object {
    const val SORT_ORDER_MANUAL: Int = 0
    const val SORT_ORDER_ALPHABETICALLY: Int = 1
    const val SORT_ORDER_CREATED_AT: Int = 2
    const val SORT_ORDER_MODIFIED_AT: Int = 3
    const val SORT_ORDER_REMIND_AT: Int = 4

    const val STATE_ANY: Int = 0
    const val STATE_TRASH: Int = 1
    const val STATE_NORMAL: Int = 2
    const val STATE_VAULT: Int = 3
    const val STATE_ARCHIVE: Int = 4

    /**
     * In the reminder entry, the ORDER BY first sorts on whether the reminder is already past (0
     * or 1) and then on its time. With now at 7000, reminders at 9000 and 5000 list as 9000 (0)
     * and then 5000 (1).
     */
    val SORT_ORDER_ITEMS: Array<SortOrderItem> = arrayOf(
        SortOrderItem(
          SORT_ORDER_MANUAL, R.drawable.sort_manual,
          R.string.notes_sortorder_manual_action,
          R.id.menu_sortorder_manually, "_order desc"
        ),
        SortOrderItem(
          SORT_ORDER_ALPHABETICALLY, R.drawable.sort_alphabetical,
          R.string.notes_sortorder_alphabetically_action,
          R.id.menu_sortorder_alphabetically, "uppercase_text asc"
        ),
        SortOrderItem(
          SORT_ORDER_CREATED_AT, R.drawable.sort_created,
          R.string.notes_sortorder_created_action,
          R.id.menu_sortorder_created, "created_millis desc"
        ),
        SortOrderItem(
          SORT_ORDER_MODIFIED_AT, R.drawable.sort_modified,
          R.string.notes_sortorder_modified_action,
          R.id.menu_sortorder_modified, "last_modified_millis desc"
        ),
        SortOrderItem(
          SORT_ORDER_REMIND_AT, R.drawable.sort_reminder,
          R.string.notes_sortorder_reminder_action,
          R.id.menu_sortorder_reminder,
          "remind_millis < (STRFTIME('%s', 'now') * 1000), remind_millis"
        )
      )

    @JvmField
    val ALL_NORMAL_ENTRIES: EntriesFilter = EntriesFilter().also {
      it.state = STATE_NORMAL
    }
    val ALL_VAULT_ENTRIES: EntriesFilter = EntriesFilter().also {
      it.state = STATE_VAULT
    }
    @JvmField
    val ALL_TRASH_ENTRIES: EntriesFilter = EntriesFilter().also {
      it.state = STATE_TRASH
    }
    val ALL_ARCHIVE_ENTRIES: EntriesFilter = EntriesFilter().also {
      it.state = STATE_ARCHIVE
    }
  }
}
