/*
 * Round-trips the stored data through dataBackupManager as JSON held in memory. setUp stores a
 * custom category, a recurrence series, a task in that series, and a second task that is then
 * completed. Each test compares every stored row before and after an import: REPLACE must restore
 * the exported rows exactly, MERGE must only add absent rows, and rejected input must change
 * nothing.
 */
package com.dalvotec.app.data.export

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.dalvotec.app.container
import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.model.Task
import com.dalvotec.app.resetAppData
import com.dalvotec.app.saveTask
import java.io.ByteArrayOutputStream
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class BackupTest {
    /**
     * Each getter resolves the container on access, so it reflects the state after resetAppData.
     */
    private val backup get() = container().dataBackupManager
    private val categories get() = container().categoryRepository
    private val tasks get() = container().taskRepository

    /**
     * The trailing Unit makes runBlocking return Unit, because JUnit needs a method that returns
     * void, and the last call would otherwise return a value.
     */
    @Before
    fun setUp() = runBlocking {
        resetAppData()
        categories.insertCategory(Category("c1", "Garden", "other", 1))
        // The series must exist before t1 is saved, since t1 refers to it by recurrenceSeriesId.
        container().database.recurrenceSeriesDao().insertSeries(
            RecurrenceSeriesEntity(id = "s1", frequency = "WEEKLY", startDateEpochDay = 0, templateTitle = "Mow")
        )
        saveTask(Task(id = "t1", title = "Mow", categoryId = "c1", dueDate = LocalDate.of(2025, 3, 10), recurrenceSeriesId = "s1"))
        saveTask(Task(id = "t2", title = "Buy milk", categoryId = "cat_grocery"))
        // Completing t2 puts a completed task into the backup alongside the open one.
        container().completeTaskUseCase("t2").getOrThrow()
        Unit
    }

    /** Every stored row, in a stable order. */
    private fun rows() = runBlocking {
        val db = container().database
        Triple(
            db.categoryDao().getAllCategories().sortedBy { it.id },
            db.taskDao().getAllTasksSnapshot().sortedBy { it.id },
            db.recurrenceSeriesDao().getAllSeriesSnapshot().sortedBy { it.id },
        )
    }

    private fun export(): String = runBlocking {
        val out = ByteArrayOutputStream()
        // The count reported by the export is expected to be 2, matching the two tasks stored in
        // setUp.
        assertEquals(2, backup.exportData(out).getOrThrow())
        out.toString(Charsets.UTF_8)
    }

    private fun import(json: String, mode: ImportMode) = runBlocking {
        backup.importData(json.byteInputStream(), mode)
    }

    @Test
    fun replaceRestoresExactlyTheExportedData() = runBlocking {
        val exported = rows()
        val json = export()
        tasks.deleteTask("t1")
        saveTask(Task(id = "t4", title = "New"))
        categories.deleteCategory("c1", "cat_other")
        categories.insertCategory(Category("c9", "Car", "other", 2))

        assertEquals(2, import(json, ImportMode.REPLACE).getOrThrow())
        assertEquals(exported, rows())
    }

    @Test
    fun mergeKeepsExistingRowsAndAddsAbsentOnes() = runBlocking {
        val json = export()
        tasks.deleteTask("t1")
        saveTask(Task(id = "t4", title = "New"))
        categories.deleteCategory("c1", "cat_other")
        categories.insertCategory(Category("c9", "Garden", "other", 2))

        import(json, ImportMode.MERGE).getOrThrow()
        val (storedCategories, storedTasks) = rows()
        // t1 comes back from the backup and t4 stays, so MERGE adds missing rows without removing
        // rows the backup lacks.
        assertEquals(listOf("t1", "t2", "t4"), storedTasks.map { it.id })
        // The backup's "Garden" (c1) is skipped: the name is taken by c9.
        assertEquals(listOf("c9"), storedCategories.filter { it.name == "Garden" }.map { it.id })
        // There are 8 default categories plus c9; c1 is not restored, so there are still 9.
        assertEquals(9, storedCategories.size)
    }

    @Test
    fun rejectedBackupLeavesDataUntouched() {
        val json = export()
        val before = rows()
        // Both edits rely on the exported spacing of "key": value. The check below makes sure each
        // edit really changed the text, so the test cannot pass on an unchanged backup.
        val blankTitle = json.replace("\"title\": \"Buy milk\"", "\"title\": \" \"")
        val newerVersion = json.replace("\"version\": 1", "\"version\": 2")
        assertTrue(blankTitle != json && newerVersion != json)

        // Covers a blank title, an unsupported version and malformed JSON, each tried in both
        // modes.
        for (bad in listOf(blankTitle, newerVersion, "{ not json")) {
            assertTrue(import(bad, ImportMode.REPLACE).isFailure)
            assertTrue(import(bad, ImportMode.MERGE).isFailure)
        }
        // No failed import, in either mode, may leave any row changed.
        assertEquals(before, rows())
    }
}
