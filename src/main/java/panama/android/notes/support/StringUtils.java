/*
 * Null-tolerant string helpers for searching: trimming, a case-insensitive substring test, and
 * building one uppercase text from an entry title and its section texts.
 */
package panama.android.notes.support;

import android.text.TextUtils;

import java.util.List;

import panama.android.notes.model.Entry;

public class StringUtils {

    /**
     * Returns the passed in String trimmed, or if the String is {@code null}, the value of "".
     *
     * @param str The String.
     * @return The trimmed String, or the empty String if it was null.
     */
    public static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Checks if String contains a search String irrespective of case,
     * handling {@code null}. Case-insensitivity is defined as by
     * {@link String#equalsIgnoreCase(String)}.
     *
     * @param string The String.
     * @param searchString The character sequence to search for.
     * @return The result.
     */
    public static boolean containsIgnoreCase(String string, String searchString) {
        if (string == null || searchString == null) {
            return false;
        }

        final int length = searchString.length();
        // max is the last start index where the search string still fits; if the search string is
        // longer than the text, max is negative and the loop never runs, while an empty search
        // string matches at index 0.
        final int max = string.length() - length;
        for (int i = 0; i <= max; i++) {
            if (string.regionMatches(true, i, searchString, 0, length))
                return true;
        }
        return false;
    }

    /**
     * Builds a string with an entry title or empty string plus all the entry section texts.
     * The casing of all strings is discarded.
     *
     * @param title Title string, can be {@code null}.
     * @param sections List of section objects.
     * @return A single string of all sections concatenated.
     */
    public static String buildUppercaseText(String title, List<Entry.Section> sections) {
        StringBuilder sb = new StringBuilder();
        // Empty or null titles and section texts are skipped, and each kept piece ends with one
        // space, e.g. title " Foo " and section "bar" give "FOO BAR ".
        if (!TextUtils.isEmpty(title)) {
            sb.append(title.trim().toUpperCase());
            sb.append(" ");
        }
        for (Entry.Section section : sections) {
            if (!TextUtils.isEmpty(section.text)) {
                sb.append(section.text.trim().toUpperCase());
                sb.append(" ");
            }
        }
        return sb.toString();
    }
}
