package panama.android.notes.support

import kotlin.jvm.JvmStatic
import panama.android.notes.model.Entry.Section

object SectionUtils {
    /**
     * Splits a section containing line breaks into one section for each line.
     *
     *
     * With the following argument...
     *
     *
     * Section1
     * Section5
     * Section2
     * Section4
     * Section3
     *
     *
     * ...the result would contain 5 sections, one for each section name, all checkable.
     */
    fun splitIntoCheckableSections(section: Section?): List<Section> {
        if (section == null) {
            return java.util.Collections.emptyList()
        }
        val text = section.text ?: return java.util.Collections.emptyList()

        val result: MutableList<Section> = mutableListOf()

        // Pad the input with a NUL character at start and end
        val padded = "\u0000$text\u0000"

        // Split into lines
        var sectionNames = padded.split("\n").toMutableList()

        // Keep the elements up to and including the last non-empty one
        if (sectionNames.isNotEmpty()) {
            for (index in sectionNames.indices.reversed()) {
                if (sectionNames[index].isNotEmpty()) {
                    sectionNames = sectionNames.take(index + 1).toMutableList()
                    break
                }
            }
        }

        // This strips the NUL padding again. Because of it the last line is never empty before
        // stripping, so "a\n" yields ["a", ""] and "" yields one empty section.
        sectionNames = sectionNames.map { it.removePrefix("\u0000") }.map { it.removeSuffix("\u0000") }.toMutableList()

        // The first line reuses and mutates the passed section; each later line gets a new
        // Section.
        var isOrig = true
        val isOrigCheckable = section.checkable
        for (line in sectionNames) {
            val partSection = if (isOrig) section else Section()
            isOrig = false
            partSection.checkable = true
            // Input that is already checkable passes its checked state on to every line.
            if (isOrigCheckable) {
                partSection.checked = section.checked
                partSection.text = line
            } else {
                // "(milk)" becomes a checked section "milk". This is the inverse of the wrapping
                // in joinToNonCheckableSection, and "()" gives an empty checked section.
                if (line.startsWith("(") && line.endsWith(")")) {
                    partSection.checked = true
                    partSection.text = line.substring(1, line.length - 1)
                } else {
                    partSection.checked = false
                    partSection.text = line
                }
            }
            result.add(partSection)
        }
        return result
    }

    fun joinToNonCheckableSection(sections: List<Section>): List<Section> {

        // Checked sections are wrapped in parentheses so splitting again restores their state. A
        // null text becomes an empty line.
        val text = sections.joinToString("\n") {
            if (it.checked) "(${it.text})" else it.text ?: ""
        }

        val result: Section = Section()
        result.text = text
        result.checkable = false
        result.checked = false

        return listOf(result)
    }

    /**
     * Sort alphabetically.
     */
    fun sortAlphabetically(sections: List<Section>): List<Section> = sections.sortedWith(AlphabeticalComparator())


    @JvmStatic
    fun sortCheckedToBottom(sections: List<Section>): List<Section> = sections.sortedWith(CheckedToBottomComparator())

    fun removeSections(
        sections: List<Section>, sectionsToRemove: List<Section>
    ): List<Section> {
        val remainingSections = sections.toMutableList()
        if (sectionsToRemove.isNotEmpty()) {
            remainingSections.removeAll(sectionsToRemove)
            // Removing never leaves an empty list. The placeholder takes checkable from the first
            // removed section.
            if (remainingSections.isEmpty()) {
                val sectionWithEmptyText = Section()
                sectionWithEmptyText.text = ""
                sectionWithEmptyText.checkable = sectionsToRemove.first().checkable
                remainingSections.add(sectionWithEmptyText)
            }
        }
        return remainingSections
    }

    /**
     * Compares the texts with leading and trailing spaces ignored; a missing text counts as empty.
     */
    private class AlphabeticalComparator : Comparator<Section> {
        override fun compare(lhs: Section, rhs: Section): Int {
            val lhsName = lhs.text?.trim() ?: ""
            val rhsName = rhs.text?.trim() ?: ""
            // compareTo is case-sensitive, so "B" sorts before "a".
            return lhsName.compareTo(rhsName)
        }
    }

    /**
     * Moves checked sections to the bottom of the list
     */
    private class CheckedToBottomComparator : Comparator<Section> {
        override fun compare(lhs: Section, rhs: Section): Int {
            // sortedWith is stable, so order inside the checked and unchecked groups is kept.
            return if (lhs.checked && !rhs.checked) {
                1
            } else if (!lhs.checked && rhs.checked) {
                -1
            } else {
                0
            }
        }
    }
}
