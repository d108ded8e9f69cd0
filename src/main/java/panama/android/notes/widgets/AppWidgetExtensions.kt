/*
 * Defines a light and a dark colour-and-icon theme for widgets, and a RemoteViews helper that
 * turns a text-size key into an sp size. The light theme pairs dark text with the dark drawable
 * variants, and the dark theme pairs light text with the light ones.
 */
package panama.android.notes.widgets

import android.graphics.Color
import android.util.TypedValue
import android.widget.RemoteViews
import panama.android.notes.R

/**
 * Black text at 87% alpha for enabled items and 25% for disabled ones, so finished entries look
 * faded.
 */
val lightTheme = WidgetTheme(
    textColorEnabled = Color.valueOf(0f, 0f, 0f, .87f).toArgb(),
    textColorDisabled = Color.valueOf(0f, 0f, 0f, .25f).toArgb(),
    checkboxCheckedDrawableSmall = R.drawable.appwidget_check_box_small_dark,
    checkboxUncheckedDrawableSmall = R.drawable.appwidget_blank_box_small_dark,
    checkboxCheckedDrawableLarge = R.drawable.appwidget_check_box_large_dark,
    checkboxUncheckedDrawableLarge = R.drawable.appwidget_blank_box_large_dark,
    alertDrawable = R.drawable.appwidget_alert_small_dark,
    repeatDrawable = R.drawable.appwidget_autorenew_small_dark
)

val darkTheme = WidgetTheme(
    textColorEnabled = Color.valueOf(1f, 1f, 1f, .87f).toArgb(),
    textColorDisabled = Color.valueOf(1f, 1f, 1f, .25f).toArgb(),
    checkboxCheckedDrawableSmall = R.drawable.appwidget_check_box_small_light,
    checkboxUncheckedDrawableSmall = R.drawable.appwidget_blank_box_small_light,
    checkboxCheckedDrawableLarge = R.drawable.appwidget_check_box_large_light,
    checkboxUncheckedDrawableLarge = R.drawable.appwidget_blank_box_large_light,
    alertDrawable = R.drawable.appwidget_alert_small_light,
    repeatDrawable = R.drawable.appwidget_autorenew_small_light
)

/**
 * Sizes are in sp and keyed by strings, so a stored size key maps straight to a value.
 */
private val WIDGET_TEXT_SIZES = mapOf(
    "tiny" to 10f,
    "small" to 12f,
    "normal" to 16f,
    "large" to 20f,
    "huge" to 24f
)

internal fun RemoteViews.setTextViewTextSize(viewId: Int, textSizeKey: String) {
    // A known key such as "large" gives 20sp; any key not in the map falls back to 16sp, the same
    // as "normal".
    setTextViewTextSize(viewId, TypedValue.COMPLEX_UNIT_SP,
        WIDGET_TEXT_SIZES.getOrDefault(textSizeKey, 16f))
}
