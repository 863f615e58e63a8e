/*
 * Persists the app's user settings in one Preferences DataStore and exposes each setting as a
 * Flow. Each getter maps every DataStore snapshot to one value, substituting a fixed default when
 * its key is absent. Each setter is a suspending edit that writes or removes a single key. Getters
 * and setters share nothing but the `Context.dataStore` property, so getters can be collected
 * before any setter runs and then emit defaults.
 */
package com.dalvotec.app.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.dalvotec.app.domain.repository.AppTheme
import com.dalvotec.app.domain.repository.PreferencesRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The app's one Preferences DataStore (file "settings"). */
private val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

/**
 * DataStore-backed implementation of [PreferencesRepository].
 *
 * All preference reads and writes are persisted through Jetpack DataStore Preferences.
 * Defaults:
 * - [getThemeFlow]: [AppTheme.SYSTEM]
 * - [is24HourFormatFlow]: `false` (12-hour)
 * - [getDailyReviewEnabledFlow]: `true`
 * - [getDailyReviewHourFlow]: `20`
 * - [getDailyReviewMinuteFlow]: `0`
 * - [getDefaultCategoryIdFlow]: `"cat_personal"`
 * - [getDefaultAdvanceReminderMinutesFlow]: `0`
 *
 * @param context Context used to access the preferences DataStore.
 */
class PreferencesRepositoryImpl(
    private val context: Context,
) : PreferencesRepository {

    // These key names are the persisted identifiers in the "settings" file. Renaming one makes
    // earlier stored values unreachable, so its getter silently returns its default again.
    private object PreferencesKeys {
        val THEME = stringPreferencesKey("app_theme")
        val IS_24_HOUR = booleanPreferencesKey("is_24_hour_format")
        val DAILY_REVIEW_ENABLED = booleanPreferencesKey("daily_review_enabled")
        val DAILY_REVIEW_HOUR = intPreferencesKey("daily_review_hour")
        val DAILY_REVIEW_MINUTE = intPreferencesKey("daily_review_minute")
        val DEFAULT_CATEGORY_ID = stringPreferencesKey("default_category_id")
        val DEFAULT_ADVANCE_REMINDER_MINUTES = intPreferencesKey("default_advance_reminder_minutes")
    }

    // Unknown stored values fall back to the system theme.
    override fun getThemeFlow(): Flow<AppTheme> =
        context.dataStore.data.map { prefs ->
            val raw = prefs[PreferencesKeys.THEME] ?: AppTheme.SYSTEM.value
            // The stored string is compared against each entry's `value`, and `find` returns the
            // first match, so the order of entries decides which one wins if two share a value.
            AppTheme.entries.find { it.value == raw } ?: AppTheme.SYSTEM
        }

    // Every getter maps the whole preferences stream without filtering out repeats. A write to any
    // key therefore makes all active getter flows emit, even when their own value is unchanged.
    override fun is24HourFormatFlow(): Flow<Boolean> =
        context.dataStore.data.map { prefs ->
            prefs[PreferencesKeys.IS_24_HOUR] ?: false
        }

    override fun getDailyReviewEnabledFlow(): Flow<Boolean> =
        context.dataStore.data.map { prefs ->
            prefs[PreferencesKeys.DAILY_REVIEW_ENABLED] ?: true
        }

    // Hour and minute are separate keys written by separate edits. Setting both takes two
    // transactions, so a collector combining these flows can briefly see the new hour paired with
    // the old minute.
    override fun getDailyReviewHourFlow(): Flow<Int> =
        context.dataStore.data.map { prefs ->
            prefs[PreferencesKeys.DAILY_REVIEW_HOUR] ?: 20
        }

    override fun getDailyReviewMinuteFlow(): Flow<Int> =
        context.dataStore.data.map { prefs ->
            prefs[PreferencesKeys.DAILY_REVIEW_MINUTE] ?: 0
        }

    override fun getDefaultCategoryIdFlow(): Flow<String> =
        context.dataStore.data.map { prefs ->
            prefs[PreferencesKeys.DEFAULT_CATEGORY_ID] ?: "cat_personal"
        }

    override fun getDefaultAdvanceReminderMinutesFlow(): Flow<Int> =
        context.dataStore.data.map { prefs ->
            prefs[PreferencesKeys.DEFAULT_ADVANCE_REMINDER_MINUTES] ?: 0
        }

    override suspend fun setTheme(theme: AppTheme) {
        // `edit` runs the lambda as one atomic read-modify-write on the DataStore and suspends
        // until the change is persisted. After it returns, the getter flows reflect the new value.
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.THEME] = theme.value
        }
    }

    override suspend fun setIs24HourFormat(is24Hour: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.IS_24_HOUR] = is24Hour
        }
    }

    override suspend fun setDailyReviewEnabled(enabled: Boolean) {
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.DAILY_REVIEW_ENABLED] = enabled
        }
    }

    override suspend fun setDailyReviewHour(hour: Int) {
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.DAILY_REVIEW_HOUR] = hour
        }
    }

    override suspend fun setDailyReviewMinute(minute: Int) {
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.DAILY_REVIEW_MINUTE] = minute
        }
    }

    override suspend fun setDefaultCategoryId(categoryId: String?) {
        context.dataStore.edit { prefs ->
            if (categoryId != null) {
                prefs[PreferencesKeys.DEFAULT_CATEGORY_ID] = categoryId
            } else {
                // Removing the key, instead of storing a value, makes getDefaultCategoryIdFlow emit
                // "cat_personal" again, so passing null restores the default rather than meaning
                // no category.
                prefs.remove(PreferencesKeys.DEFAULT_CATEGORY_ID)
            }
        }
    }

    override suspend fun setDefaultAdvanceReminderMinutes(minutes: Int) {
        // As with the other int setters, the value is stored exactly as passed, with no range
        // check. `getDefaultAdvanceReminderMinutesFlow` emits that same number back.
        context.dataStore.edit { prefs ->
            prefs[PreferencesKeys.DEFAULT_ADVANCE_REMINDER_MINUTES] = minutes
        }
    }
}
