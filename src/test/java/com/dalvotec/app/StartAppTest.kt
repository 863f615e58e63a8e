/*
 * Starts the app the way a launcher does: it resolves the package's launch intent and checks that
 * MainActivity opens on Home rather than another tab. It then draws the window into a bitmap and
 * writes it as a PNG, with NATIVE graphics so the file holds real pixels.
 */
package com.dalvotec.app

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Job 1 (start): the manifest's launcher intent opens MainActivity on Home. Also the README's start
 * command: it saves what the screen shows to target/screens/home.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    /**
     * The scenario below launches the activity, and the rule only finds its Compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun launcherIntentShowsHome() {
        val context = ApplicationProvider.getApplicationContext<DalvoTecApp>()
        // Resolves the launcher activity declared for this package; the !! fails the test if none
        // is declared.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        // Starting an activity from the application context requires FLAG_ACTIVITY_NEW_TASK.
        ActivityScenario.launch<MainActivity>(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)).use { scenario ->
            compose.onNodeWithText("Upcoming").assertDoesNotExist()
            compose.onNodeWithText("Home").assertExists()
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                // The path is relative to the working directory, and mkdirs creates the folder
                // when it is missing.
                File("target/screens").mkdirs()
                // The PNG format is lossless, so the quality argument has no effect on the output.
                File("target/screens/home.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
        }
    }
}
