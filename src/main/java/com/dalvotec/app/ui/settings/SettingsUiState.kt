/*
 * Holds all values the settings screen shows in one immutable data class. A change means building
 * a new instance, for example with copy. isLoading starts as true.
 */
package com.dalvotec.app.ui.settings

import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.repository.AppTheme

/**
 * The defaults describe a daily review at 20:00 (hour 20, minute 0), no default category, zero
 * advance-reminder minutes and no export or import message.
 */
data class SettingsUiState(
    val theme: AppTheme              = AppTheme.SYSTEM,
    val is24HourFormat: Boolean      = false,
    val dailyReviewEnabled: Boolean  = true,
    val dailyReviewHour: Int         = 20,
    val dailyReviewMinute: Int       = 0,
    val defaultCategoryId: String?   = null,
    val defaultAdvanceReminderMinutes: Int = 0,
    val allCategories: List<Category> = emptyList(),
    /**
     * True if the app is allowed to schedule exact time-based alarms.
     */
    val canScheduleExactAlarms: Boolean = true,
    val exportStatusMessage: String? = null,
    val importStatusMessage: String? = null,
    val isLoading:                   Boolean = true,
)
