package panama.android.notes.model

import androidx.room.TypeConverter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * A type converter from entity fields to primitive database type.
 */
class SectionListConverter {

    @TypeConverter
    fun listToString(sections: List<Entry.Section>): String {
        val jsonArray = JSONArray()
        try {
            // A section whose toJSON throws ends the loop; sections before it are still stored and
            // the rest are dropped.
            for (section in sections) {
                jsonArray.put(section.toJSON())
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
        return jsonArray.toString()
    }

    @TypeConverter
    fun stringToList(string: String?): ArrayList<Entry.Section> {
        val sections = ArrayList<Entry.Section>()
        if (string.isNullOrEmpty()) {
            // skip
        } else {
            try {
                val jsonArray = JSONArray(string)
                for (i in 0 until jsonArray.length()) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    sections.add(Entry.Section(jsonObject))
                }
            } catch (e: JSONException) {
                Timber.i(e)

                /*
                 * Presumably, we encountered an encrypted entry that is not valid JSON.
                 * The whole text is kept as a single section.
                 */
                Timber.i("presumably encountered encrypted text; converting to single section")
                // Discard any sections parsed before the failure, so the raw string becomes the
                // only section.
                sections.clear()
                sections.add(Entry.Section(string))
            }
        }

        // Null, an empty string and "[]" all reach here and yield one default section.
        if (sections.isEmpty()) {
            /*
             * Just in case, always return a non-empty list;
             * Providing an empty list where at least one section is expected
             * can cause problems with logic.
             */
            sections.add(Entry.Section())
        }

        return sections
    }

}
