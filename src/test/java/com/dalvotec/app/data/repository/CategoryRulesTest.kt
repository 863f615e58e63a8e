/*
 * Checks the category repository's rules through its public calls. Names are stored trimmed, and
 * blank names or names that match an existing one after trimming are refused with
 * IllegalArgumentException, both on insert and on update. Deleting a category moves its tasks to
 * the given replacement, and deleting the default category is refused with its tasks left in
 * place.
 */
package com.dalvotec.app.data.repository

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.container
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class CategoryRulesTest {
    private val repo get() = container().categoryRepository

    @Before fun setUp() = resetAppData()

    /**
     * Passes only when the block throws IllegalArgumentException. The AssertionError from fail is
     * not caught, so a block that succeeds fails the test.
     */
    private suspend fun refused(block: suspend () -> Unit) {
        try {
            block()
            fail("expected IllegalArgumentException")
        } catch (expected: IllegalArgumentException) {
        }
    }

    @Test
    fun addRenameAndRecolourKeepNamesNonBlankAndUnique() = runBlocking {
        val garden = Category("c1", "  Garden ", "other", 1)
        repo.insertCategory(garden)
        // The name is stored trimmed, so a lookup by "Garden" finds c1.
        assertEquals("c1", repo.getCategoryByName("Garden")!!.id)

        // These calls are refused: a blank name, Garden again once trimmed, the default Work with
        // a leading space, a rename to Work, and a blank rename.
        refused { repo.insertCategory(Category("c2", "   ", "other", 2)) }
        refused { repo.insertCategory(Category("c2", "Garden ", "other", 2)) }
        refused { repo.insertCategory(Category("c2", " Work", "other", 2)) }
        refused { repo.updateCategory(garden.copy(name = "Work ")) }
        refused { repo.updateCategory(garden.copy(name = " ")) }
        // 8 defaults plus c1 is 9, so none of the refused inserts was stored.
        assertEquals(9, repo.getAllCategories().size)

        // Renaming c1 to a name that trims to itself, or keeping its own name, does not count as a
        // clash with itself.
        repo.updateCategory(garden.copy(name = " Yard"))
        repo.updateCategory(garden.copy(name = "Yard", colorArgb = 7))
        val stored = repo.getCategoryById("c1")!!
        assertEquals("Yard" to 7, stored.name to stored.colorArgb)
    }

    @Test
    fun deleteMovesTasksAndDefaultCategoryStays() = runBlocking {
        saveTask(Task(id = "t1", title = "Report", categoryId = "cat_work"))
        saveTask(Task(id = "t2", title = "Gym", categoryId = "cat_personal"))

        // The second argument is the category that receives the deleted category's tasks.
        repo.deleteCategory("cat_work", "cat_other")
        assertNull(repo.getCategoryById("cat_work"))
        assertEquals("cat_other", container().taskRepository.getTaskById("t1")!!.categoryId)

        val default = repo.getDefaultCategory()!!
        // The default category cannot be deleted; the category and its task stay as they were.
        refused { repo.deleteCategory(default.id, "cat_other") }
        assertEquals(default, repo.getCategoryById(default.id))
        assertEquals(default.id, container().taskRepository.getTaskById("t2")!!.categoryId)
    }
}
