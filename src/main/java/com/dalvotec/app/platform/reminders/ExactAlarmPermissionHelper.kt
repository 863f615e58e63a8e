package com.dalvotec.app.platform.reminders

import android.app.AlarmManager
import android.content.Context
import android.os.Build

object ExactAlarmPermissionHelper {
    /**
     * Exact alarms need the user's permission from API 31; before that they are always allowed.
     */
    fun canScheduleExactAlarms(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }
    }
}
