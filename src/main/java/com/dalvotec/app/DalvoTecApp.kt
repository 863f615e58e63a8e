package com.dalvotec.app

import android.app.Application
import com.dalvotec.app.di.AppContainer
import com.dalvotec.app.platform.notifications.NotificationChannels
import com.dalvotec.app.platform.reminders.ReminderScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The Application: holds the app's one [AppContainer], creates the notification channels and, at
 * each start, sets again the task reminders and the daily review alarm.
 */
class DalvoTecApp : Application() {

    /** Read by the activities, receivers and widgets. */
    val appContainer: AppContainer by lazy { AppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        NotificationChannels.createChannels(this)
        CoroutineScope(Dispatchers.IO).launch {
            ReminderScheduler.reconcileAllReminders(this@DalvoTecApp, appContainer.taskRepository, appContainer.preferencesRepository)
        }
    }
}
