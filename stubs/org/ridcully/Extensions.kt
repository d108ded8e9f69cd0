// Stand-in for the org.ridcully Kotlin extensions (a private library, not on any registry), written
// from their callers: short forms for click/touch listeners and two permission checks.
package org.ridcully

import android.Manifest
import android.app.AlarmManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat

/** Runs action on every click of this view. */
infix fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/** Passes every touch event to action; its result tells whether the event was consumed. */
fun View.onTouch(action: (MotionEvent) -> Boolean) {
    setOnTouchListener { _, event -> action(event) }
}

/** Whether exact alarms may be scheduled (always before Android 12). */
val Context.canScheduleExactAlarms: Boolean
    get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
        (getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()

/** Whether notifications may be posted (the runtime permission exists from Android 13). */
val Context.hasPostNotificationsPermission: Boolean
    get() = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
        ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
