/*
 * Walks the categories screen, opened from Settings, through adding a category, renaming and
 * recolouring it, and deleting one with its task reassigned. It also covers what the editor
 * refuses: a blank name and a duplicate name. Each change is checked against the repository
 * itself, polled until the stored list reflects it, rather than only against what the screen
 * shows.
 */
package com.dalvotec.app

import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Task
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Categories screen, opened from Settings' "Manage Categories". */
@RunWith(AndroidJUnit4::class)
class CategoriesTest {
    @get:Rule val compose = createEmptyComposeRule()

    @Before fun setUp() = resetAppData()


    /**
     * Reads the repository directly, bypassing the screen.
     */
    private fun stored() = runBlocking { container().categoryRepository.getAllCategories() }

    private fun waitForStored(check: (List<Category>) -> Boolean) =
        waitUntil { check(stored()) }

    /** The LazyColumn only composes visible rows: scroll the one named by [description] in. */
    private fun row(description: String) = compose.onNode(hasScrollAction())
        .performScrollToNode(hasContentDescription(description))
        .let { compose.onNodeWithContentDescription(description) }

    /**
     * Replaces the name field's text, picks the swatch by its "Colour N" description, then saves.
     */
    private fun fillEditor(name: String, colour: Int) {
        compose.onNodeWithText("Category name").performTextReplacement(name)
        compose.onNodeWithContentDescription("Colour $colour").performClick()
        compose.onNodeWithText("Save").performClick()
    }

    @Test
    fun addRenameDeleteAndRefusals() {
        // The task in cat_work means deleting Work has to reassign it, which is checked below.
        saveTask(Task(id = "t1", title = "Standup", categoryId = "cat_work"))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithText("Settings").performClick()
            compose.onNodeWithText("Manage Categories").performScrollTo().performClick()
            compose.onNodeWithText("Categories").assertExists()

            // Add with a name and a colour.
            compose.onNodeWithContentDescription("Add category").performClick()
            fillEditor("Errands", 3)
            waitForStored { list -> list.any { it.name == "Errands" } }
            // The swatch described as Colour 3 is stored as exactly this ARGB value.
            assertEquals(0xFFFDD835.toInt(), stored().single { it.name == "Errands" }.colorArgb)
            row("Edit Errands").assertExists()

            // Rename and recolour.
            row("Edit Errands").performClick()
            fillEditor("Chores", 5)
            waitForStored { list -> list.any { it.name == "Chores" } }
            assertEquals(0xFF00ACC1.toInt(), stored().single { it.name == "Chores" }.colorArgb)
            // Still 9 after the rename, so editing changes the row in place instead of adding one.
            assertEquals(9, stored().size)

            // Delete Work (the last row), moving its task to Study (low in the dialog's list).
            row("Delete Work").performClick()
            compose.onNodeWithText("Delete Work?").assertExists()
            // Study sits low in the dialog's list and must be scrolled to; hasClickAction picks
            // the option rather than other text reading Study.
            compose.onNode(hasText("Study") and hasClickAction()).performScrollTo().performClick()
            compose.onNodeWithText("Delete").performClick()
            waitForStored { list -> list.none { it.id == "cat_work" } }
            // t1 is the only stored task and now points at cat_study.
            assertEquals("cat_study", storedTasks().single().categoryId)

            // The default category offers edit but no delete.
            row("Edit Personal").assertExists()
            compose.onNodeWithContentDescription("Delete Personal").assertDoesNotExist()

            // A blank name can't be saved; a duplicate (add or rename) leaves the list unchanged.
            val before = stored()
            compose.onNodeWithContentDescription("Add category").performClick()
            // Whitespace only counts as blank.
            compose.onNodeWithText("Category name").performTextInput("   ")
            compose.onNodeWithText("Save").assertIsNotEnabled()
            // Overwrites the blank text with a name already in the list and tries to save it.
            fillEditor("Grocery", 2)
            row("Edit Chores").performClick()
            // Renames Chores to Study, the name of another category.
            fillEditor("Study", 2)
            // No stored change is expected, so there is no condition to wait for; the sleep and a
            // main looper idle give any save time to land before comparing.
            Thread.sleep(300)
            shadowOf(Looper.getMainLooper()).idle()
            // Equal lists show that no duplicate was added and Chores kept its name.
            assertEquals(before, stored())
        }
    }
}
