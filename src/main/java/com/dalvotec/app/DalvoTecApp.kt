package com.dalvotec.app

import android.app.Application
import com.dalvotec.app.di.AppContainer
import com.dalvotec.app.platform.notifications.NotificationChannels

/**
 * The Application: holds the app's one [AppContainer] and creates the notification channels.
 */
class DalvoTecApp : Application() {

    /** Read by the activities, receivers and widgets. */
    val appContainer: AppContainer by lazy { AppContainer(this) }

    override fun onCreate() {
        super.onCreate()
        NotificationChannels.createChannels(this)
    }
}
