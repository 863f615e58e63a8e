/*
 * Drives the Settings Data card end to end under Robolectric. It exports two tasks to a fake
 * document, then imports that file back with replace and merge after changing the data, and
 * finally imports an unparsable file. Picker results are delivered by hand through the activity's
 * shadow. File contents come from streams registered on the shadow content resolver.
 */
package com.dalvotec.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Task
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Settings' Data card: export to a JSON file, import it back (replace or merge), with a status. */
@RunWith(AndroidJUnit4::class)
class BackupUiTest {
    /**
     * An empty rule, because ActivityScenario launches MainActivity and the rule then finds its
     * compose content.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = resetAppData()


    /**
     * Compared as a set, so the asserts ignore storage order.
     */
    private fun ids() = storedTasks().map { it.id }.toSet()

    /** Presses [button], answers the document picker it opens with [uri], waits for [status]. */
    private fun pick(scenario: ActivityScenario<MainActivity>, button: String, action: String, uri: Uri, status: String) {
        compose.onNodeWithText(button).performScrollTo().performClick()
        // The button's launcher started the picker for a result; the shadow hands back that
        // request so the test can check its action and answer it.
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            assertEquals(action, request.action)
            // RESULT_OK with the Uri as data is what reaches the launcher callback as a non-null
            // uri.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
        }
        // Substring match, since the status text may hold more than the expected phrase.
        waitUntil { compose.onAllNodes(hasText(status, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun exportThenImportReplaceAndMerge() {
        saveTask(Task(id = "a", title = "Alpha", categoryId = "cat_work"))
        saveTask(Task(id = "b", title = "Beta"))
        // The picked documents: the backup file's bytes, and a broken file.
        val file = Uri.parse("content://docs/backup.json")
        val bad = Uri.parse("content://docs/broken.json")
        val bytes = ByteArrayOutputStream()
        shadowOf(app().contentResolver).run {
            registerOutputStream(file, bytes)
            // The supplier runs on each open, so the import reads whatever the export has written
            // into bytes by then.
            registerInputStreamSupplier(file) { ByteArrayInputStream(bytes.toByteArray()) }
            registerInputStreamSupplier(bad) { "{ not json".byteInputStream() }
        }
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.onNodeWithText("Settings").performClick()
            // Both tasks saved above are counted in the export.
            pick(scenario, "Export Data", Intent.ACTION_CREATE_DOCUMENT, file, "Successfully exported 2 tasks to JSON")

            // Change the data, then REPLACE brings back exactly the backup.
            runBlocking {
                container().taskRepository.deleteTask("a")
                // Removes cat_work as well, so REPLACE must restore the category along with the
                // task.
                container().categoryRepository.deleteCategory("cat_work", "cat_other")
            }
            saveTask(Task(id = "c", title = "Gamma"))
            pick(scenario, "Import (Replace)", Intent.ACTION_OPEN_DOCUMENT, file, "Successfully imported 2 tasks (REPLACE)")
            // c, saved after the export, is gone, because replace keeps only the backup's tasks.
            assertEquals(setOf("a", "b"), ids())
            assertEquals("cat_work", storedTasks().single { it.id == "a" }.categoryId)
            // The category count is back to 8 with cat_work restored.
            assertEquals(8, runBlocking { container().categoryRepository.getAllCategories() }.size)

            // MERGE keeps what is there and adds the backup's tasks.
            runBlocking { container().taskRepository.deleteTask("b") }
            // c was removed by the replace, so it is saved again to show that merge keeps tasks
            // absent from the backup.
            saveTask(Task(id = "c", title = "Gamma"))
            pick(scenario, "Import (Merge)", Intent.ACTION_OPEN_DOCUMENT, file, "Successfully imported 2 tasks (MERGE)")
            assertEquals(setOf("a", "b", "c"), ids())

            // A broken file changes nothing and says why.
            pick(scenario, "Import (Replace)", Intent.ACTION_OPEN_DOCUMENT, bad, "Import failed")
            // The failed import leaves all three tasks in place.
            assertEquals(setOf("a", "b", "c"), ids())
        }
    }
}
