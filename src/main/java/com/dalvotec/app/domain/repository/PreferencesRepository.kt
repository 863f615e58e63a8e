/*
 * Declares the user settings store. Each setting (theme, daily review on/off and time, default
 * category, default advance reminder minutes, 24-hour clock) has a Flow to observe it and a
 * suspend setter.
 */
package com.dalvotec.app.domain.repository

import kotlinx.coroutines.flow.Flow

interface PreferencesRepository {
    fun getThemeFlow(): Flow<AppTheme>
    suspend fun setTheme(theme: AppTheme)

    fun getDailyReviewEnabledFlow(): Flow<Boolean>
    suspend fun setDailyReviewEnabled(enabled: Boolean)

    fun getDailyReviewHourFlow(): Flow<Int>
    suspend fun setDailyReviewHour(hour: Int)

    fun getDailyReviewMinuteFlow(): Flow<Int>
    suspend fun setDailyReviewMinute(minute: Int)

    fun getDefaultCategoryIdFlow(): Flow<String>
    /**
     * The setter accepts null, while the matching flow only emits non-null strings.
     */
    suspend fun setDefaultCategoryId(categoryId: String?)

    fun getDefaultAdvanceReminderMinutesFlow(): Flow<Int>
    suspend fun setDefaultAdvanceReminderMinutes(minutes: Int)

    fun is24HourFormatFlow(): Flow<Boolean>
    suspend fun setIs24HourFormat(is24Hour: Boolean)
}
