// Stand-in for the window-inset helpers of com.timetac.appbase.utils (a private library, not on any
// registry), written from their callers: keep content and the FAB clear of the navigation bar when
// the activity draws behind the system bars.
package com.timetac.appbase.utils

import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding

/** Adds the bottom system-bar inset to the view's own bottom padding (e.g. a list scrolling under the bar). */
fun extendBottomPaddingByWindowInsets(view: View) {
    val initialBottom = view.paddingBottom
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.updatePadding(bottom = initialBottom + bars.bottom)
        insets
    }
    ViewCompat.requestApplyInsets(view)
}

/** Lifts a floating action button above the bottom system bar by adding the inset to its bottom margin. */
fun applyWindowInsetsToFAB(view: View) {
    val initialMargin = (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
    ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        if (v.layoutParams is ViewGroup.MarginLayoutParams) {
            v.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = initialMargin + bars.bottom }
        }
        insets
    }
    ViewCompat.requestApplyInsets(view)
}
