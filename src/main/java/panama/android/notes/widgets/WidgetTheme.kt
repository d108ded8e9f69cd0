/*
 * Bundles text colors and drawable resource ids for one widget look; widgets choose a light or
 * dark instance.
 */
package panama.android.notes.widgets

import androidx.annotation.ColorInt

data class WidgetTheme(
	@ColorInt val textColorEnabled: Int,
	@ColorInt val textColorDisabled: Int,
	val checkboxCheckedDrawableSmall: Int,
	val checkboxUncheckedDrawableSmall: Int,
	val checkboxCheckedDrawableLarge: Int,
	val checkboxUncheckedDrawableLarge: Int,
	val alertDrawable: Int,
	val repeatDrawable: Int,
)
