/*
 * Stores one note both as a Room row of the entry table and as a JSON object. The JSON constructor
 * and toJSON mirror each other key by key, except that the entry id is never written or read, so
 * an entry built from JSON keeps the fresh random id it got on creation. Flag checks and changes
 * are passed through to the FlagsWrapper held in flags, and display text is derived on demand from
 * the sections list. Identity rests on id alone, which clone copies while giving the copy its own
 * sections, flags and attachments objects.
 */
package panama.android.notes.model

import androidx.annotation.NonNull
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import java.io.Serializable
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "entry")
class Entry : Serializable {

  @NonNull
  @PrimaryKey
  @ColumnInfo(name = "id")
  @JvmField
  var id: String = UUID.randomUUID().toString()

  @ColumnInfo(name = "title")
  @JvmField
  var title: String = ""

  @NonNull
  @ColumnInfo(name = "text")
  @TypeConverters(SectionListConverter::class)
  @JvmField
  var sections: List<Section> = ArrayList(
    mutableListOf(Section("", false, false))
  )

  @NonNull
  @ColumnInfo(name = "flags")
  @JvmField
  var flags = FlagsWrapper(0L)

  /**
   * Defaults to -1; EntriesFilter applies its category condition only for values of 0 or more.
   */
  @NonNull
  @ColumnInfo(name = "category_num")
  @JvmField
  var categoryNum: Int = -1

  @ColumnInfo(name = "attachments")
  @JvmField
  var attachments: MutableList<String> = ArrayList()

  /**
   * EntriesFilter's LIKE condition matches an uppercased search term against this column; this
   * class only carries the value and never recomputes it from the title or sections.
   */
  @NonNull
  @ColumnInfo(name = "uppercase_text")
  @JvmField
  var uppercaseText: String = ""

  // Milliseconds since the epoch
  @ColumnInfo(name = "created_millis")
  @JvmField
  var createdMillis: Long = 0L
  // Milliseconds since the epoch
  @ColumnInfo(name = "last_modified_millis")
  @JvmField
  var lastModifiedMillis: Long = 0L
  // Milliseconds since the epoch
  @ColumnInfo(name = "remind_millis")
  @JvmField
  var remindMillis: Long = 0L
  // Milliseconds since the epoch
  @ColumnInfo(name = "remind_base_millis")
  @JvmField
  var remindBaseMillis: Long = 0L

  /**
   * Any value above 0 makes isReminderRepeat true; clearReminder resets it to 0.
   */
  @ColumnInfo(name = "remind_repeat_mode")
  @JvmField
  var remindRepeatMode: Int = 0

  /**
   * Backs the _order column, which manual sorting orders descending, so a larger value lists the
   * note higher.
   */
  @ColumnInfo(name = "_order")
  @JvmField
  var order: Long = 0L

  /**
   * Runtime-only marker kept out of the table; clone carries it over.
   */
  @Ignore
  var isInvalidated: Boolean = false

  /**
   * Columns of the earlier schema (v6) that DBUtil and the old backup and sync classes read and
   * write; not stored in the table.
   */
  @Ignore
  @JvmField
  var uuid: String? = null
  @Ignore
  @JvmField
  var timestamp: Long = 0L
  @Ignore
  @JvmField
  var encryptedTitle: String? = null
  @Ignore
  @JvmField
  var encryptedContent: String? = null

  constructor()

  /**
   * The keys createdMillis, lastModifiedMillis, flags, remindMillis, order and colorNum are
   * required, and JSONException is thrown when one is absent. title, remindBaseMillis,
   * remindRepeatMode, sections, attachments and uppercaseText fall back to empty or zero. The
   * category is read from colorNum.
   */
  @Ignore
  @Throws(JSONException::class)
  constructor(jo: JSONObject) {
    this.title = jo.optString("title", "")

    this.createdMillis = jo.getLong("createdMillis")
    this.lastModifiedMillis = jo.getLong("lastModifiedMillis")
    this.flags = FlagsWrapper(jo.getLong("flags"))

    this.remindMillis = jo.getLong("remindMillis")
    this.remindBaseMillis = jo.optLong("remindBaseMillis")
    this.remindRepeatMode = jo.optInt("remindRepeatMode")

    this.order = jo.getInt("order").toLong()
    this.categoryNum = jo.getInt("colorNum")

    // Without a sections array, the list ends up empty rather than holding the default single
    // section.
    val sections: MutableList<Section> = ArrayList()
    val sectionsArray = jo.optJSONArray("sections")
    if (sectionsArray != null) {
      for (i in 0 until sectionsArray.length()) {
        val section = sectionsArray.getJSONObject(i)
        sections.add(Section(section))
      }
    }
    this.sections = ArrayList(sections)

    val attachmentsArray = jo.optJSONArray("attachments")
    if (attachmentsArray != null) {
      for (i in 0 until attachmentsArray.length()) {
        val attachmentName = attachmentsArray.getString(i)
        this.attachments.add(attachmentName)
      }
    }

    this.uppercaseText = jo.optString("uppercaseText")
  }

  @Throws(JSONException::class)
  fun toJSON(): JSONObject {
    val json = JSONObject()

    json.put("title", this.title)

    json.put("createdMillis", this.createdMillis)
    json.put("lastModifiedMillis", this.lastModifiedMillis)
    json.put("flags", this.flags.toLong())

    json.put("remindMillis", this.remindMillis)
    json.put("remindBaseMillis", this.remindBaseMillis)
    json.put("remindRepeatMode", this.remindRepeatMode)

    json.put("order", order)
    json.put("colorNum", this.categoryNum)

    val sectionsArray = JSONArray()
    // The array is attached before it is filled; JSONObject keeps the reference, so the later puts
    // still appear in the output.
    json.put("sections", sectionsArray)
    for (section in this.sections) {
      val sectionRaw = section.toJSON()
      sectionsArray.put(sectionRaw)
    }

    val attachmentsArray = JSONArray()
    json.put("attachments", attachmentsArray)
    for (attachment in this.attachments) {
      attachmentsArray.put(attachment)
    }

    json.put("uppercaseText", this.uppercaseText)

    return json
  }

  /**
   * Produces one line per section, joined with newlines, and prefixes each checkable section with
   * UNICODE_CHECK or UNICODE_BOX and a space. A checked Milk, an unchecked Eggs and a plain Note
   * give three lines: UNICODE_CHECK Milk, UNICODE_BOX Eggs, and Note. A null text adds only the
   * prefix.
   */
  @get:Ignore
  val plainText: String
    get() {
    return sections.joinToString("\n") { section ->
      var checkText = ""
      if (section.checkable && section.checked) {
        checkText = "$UNICODE_CHECK "
      }
      else if (section.checkable && !section.checked) {
        checkText = "$UNICODE_BOX "
      }
      checkText + (section.text ?: "")
    }
  }

  /**
   * Prefers the title and falls back to plainText only when the title is empty. For example, an
   * empty title with the sections "  Shopping" and "Milk" gives "Shopping".
   */
  val readableTitle: String
    get() {
    // Get rid of leading and trailing whitespace and enter characters in contents
    var title =
      if (this.title.isEmpty())
        plainText.trim { it <= ' ' }
      else
        this.title
    // Applies to a title that is set as well, so a multi-line title is cut at its first newline
    // too.
    if (title.contains("\n")) {
      title = title.substring(0, title.indexOf("\n"))
    }

    return title
  }

  /**
   * Relies on createdMillis staying 0 until the entry is first saved.
   */
  val isUnsaved: Boolean
    get() = this.createdMillis == 0L

  /**
   * Returns true only with no title, no non-empty section text, no attachments, no pin and no
   * future reminder; empty checkable sections still count as empty.
   */
  val isEmpty: Boolean
    get() {
    if (this.title.isNotEmpty()) return false

    for (section in this.sections) {
      if (section.text?.isNotEmpty() == true) {
        return false
      }
    }

    if (hasAttachments()) return false

    return ! isPinned && ! isReminderOn
  }

  /**
   * Zeroing all three fields turns both isReminderOn and isReminderRepeat false.
   */
  fun clearReminder() {
    this.remindBaseMillis = 0
    this.remindMillis = 0
    this.remindRepeatMode = 0
  }

  /**
   * A reminder whose time has passed counts as off, the same rule as the remind_millis > now
   * condition in the SQL queries.
   */
  val isReminderOn: Boolean
    get() = this.remindMillis > System.currentTimeMillis()

  val isReminderRepeat: Boolean
    get() = this.remindRepeatMode > 0

  val isInTrash: Boolean
    get() = this.flags.isInTrash()

  val isInVault: Boolean
    get() = this.flags.isInVault()

  val isInArchive: Boolean
    get() = this.flags.isInArchive()

  val isPinned: Boolean
    get() = this.flags.isPinned()

  /**
   * These act on the FlagsWrapper instance in place, so any other holder of the same flags object
   * sees the change; clone avoids that sharing by creating a new one.
   */
  fun setFlag(flag: Long) {
    this.flags.setFlag(flag)
  }

  fun clearFlag(flag: Long) {
    this.flags.clearFlag(flag)
  }

  fun isFlagSet(flag: Long): Boolean {
    return this.flags.isFlagSet(flag)
  }

  fun hasAttachments(): Boolean {
    return this.attachments.isNotEmpty()
  }

  /**
   * Read and written through the flags object rather than a field of its own.
   */
  var textSize: String
    get() = this.flags.textSize
    set(size) {
      this.flags.textSize = size
    }

  /**
   * Two entries with the same id are equal whatever their content, so a clone equals its source.
   */
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is Entry) return false

    return this.id == other.id
  }

  override fun hashCode(): Int {
    return this.id.hashCode()
  }

  /**
   * Sections are deep-copied by a round trip through SectionListConverter's string form. flags get
   * a new FlagsWrapper built from the same bits, and attachments go into a new list. uuid,
   * timestamp and the encrypted fields are not copied.
   */
  @Ignore
  fun clone(): Entry {
    val sectionListConverter = SectionListConverter()

    val cloned = Entry()
    cloned.id = id
    cloned.title = title
    cloned.sections = sectionListConverter.stringToList(sectionListConverter.listToString(sections))
    cloned.createdMillis = createdMillis
    cloned.lastModifiedMillis = lastModifiedMillis
    cloned.flags = FlagsWrapper(flags.toLong())
    cloned.remindMillis = remindMillis
    cloned.order = order
    cloned.categoryNum = categoryNum
    cloned.remindBaseMillis = remindBaseMillis
    cloned.remindRepeatMode = remindRepeatMode
    cloned.attachments.addAll(attachments)
    cloned.uppercaseText = uppercaseText

    cloned.isInvalidated = this.isInvalidated

    return cloned
  }

  /**
   * One paragraph or checklist item of a note, identified by its own UUID string.
   */
  class Section : Serializable {

    /**
     * Every constructor assigns it before use; equals and hashCode read it.
     */
    lateinit var id: String
    @JvmField
    var text: String? = null
    var checkable: Boolean = false
    @JvmField
    var checked: Boolean = false

    // Stuff that doesn't have to persist
    @Volatile
    var invalidated: Boolean = false

    constructor() {
      this.id = UUID.randomUUID().toString()
    }

    @JvmOverloads
    constructor(text: String?, checkable: Boolean = false, checked: Boolean = false) {
      this.id = UUID.randomUUID().toString()
      this.text = text
      this.checkable = checkable
      this.checked = checked
    }

    /**
     * this() sets a random id first, and that id also serves as the fallback when the JSON lacks
     * an id. The first missing or mistyped key ends the reads, and the catch keeps what was
     * already set: without checkable, text is kept while checkable and checked stay false.
     */
    @Ignore
    constructor(jo: JSONObject) : this() {
      try {
        this.id = jo.optString("id", UUID.randomUUID().toString())
        this.text = jo.getString("text")
        this.checkable = jo.getBoolean("checkable")
        this.checked = jo.getBoolean("checked")
      } catch (e: JSONException) {
        e.printStackTrace()
      }
    }

    /**
     * A null text leaves the text key out, since org.json's put removes a key whose value is null.
     */
    @Throws(JSONException::class)
    fun toJSON(): JSONObject {
      val json = JSONObject()
      json.put("id", this.id)
      json.put("text", this.text)
      json.put("checkable", this.checkable)
      json.put("checked", this.checked)

      return json
    }

    /**
     * Requires the exact same class, then compares ids only.
     */
    override fun equals(other: Any?): Boolean {
      if (this === other) return true
      if (other == null || javaClass != other.javaClass) return false

      return this.id == (other as Section).id
    }

    override fun hashCode(): Int {
      return this.id.hashCode()
    }

    companion object {
      /**
       * Fixed, so Java serialization does not derive a version from the class layout.
       */
      private const val serialVersionUID = 1L
    }
  }

  companion object {
    private const val serialVersionUID = 1L

    /**
     * Prefixes that plainText puts before unchecked and checked checkable sections.
     */
    private const val UNICODE_BOX: String = "\u25FB"
    private const val UNICODE_CHECK: String = "\u2713"
  }
}
