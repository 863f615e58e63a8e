package com.dalvotec.app.data.export

import androidx.room.withTransaction
import com.dalvotec.app.data.local.dao.CategoryDao
import com.dalvotec.app.data.local.dao.RecurrenceSeriesDao
import com.dalvotec.app.data.local.dao.TaskDao
import com.dalvotec.app.data.local.database.AppDatabase
import kotlinx.serialization.json.Json
import java.io.InputStream
import java.io.OutputStream

/**
 * Manages exporting and importing data from / to local JSON backup files.
 * Uses a Room transaction for safe modifications and validates the schema version.
 */
class DataBackupManager(
    private val database: AppDatabase,
    val taskDao: TaskDao,
    val categoryDao: CategoryDao,
    val recurrenceSeriesDao: RecurrenceSeriesDao,
) {
    private val json =
        Json {
            prettyPrint = true
            // Backups holding fields this payload class lacks still decode instead of failing.
            ignoreUnknownKeys = true
            // Writes fields even when they hold default values, so every field appears in the
            // file.
            encodeDefaults = true
        }

    /**
     * Exports all app data into JSON.
     * @param outputStream Target output stream; it is closed afterwards.
     * @return [Result] containing the number of exported tasks, or failure with exception.
     */
    suspend fun exportData(outputStream: OutputStream): Result<Int> {
        // Any exception from the DAOs, encoding or writing becomes a failed Result instead of
        // propagating.
        return runCatching {
            val categories = categoryDao.getAllCategories()
            val tasks = taskDao.getAllTasksSnapshot()
            val recurrenceSeries = recurrenceSeriesDao.getAllSeriesSnapshot()

            val payload = BackupPayload(
                version = 1,
                timestamp = System.currentTimeMillis(),
                categories = categories,
                tasks = tasks,
                recurrenceSeries = recurrenceSeries
            )

            val jsonString = json.encodeToString(BackupPayload.serializer(), payload)

            outputStream.use { os ->
                os.write(jsonString.toByteArray(Charsets.UTF_8))
                os.flush()
            }
            tasks.size
        }
    }

    /**
     * Imports data from a JSON stream and merge/replace.
     * @param inputStream Source input stream; it is closed afterwards.
     * @param mode Mode selection (REPLACE or MERGE).
     * @return [Result] containing the number of imported tasks, or failure with exception.
     */
    suspend fun importData(
        inputStream: InputStream,
        mode: ImportMode,
    ): Result<Int> {
        return runCatching {
            // Reads the whole backup into memory; `use` closes the stream even if reading fails.
            val jsonString = inputStream.use { it.bufferedReader(Charsets.UTF_8).readText() }

            val payload = json.decodeFromString<BackupPayload>(jsonString)

            // Only schema version 1 is supported.
            require(payload.version == 1) { "Unsupported backup schema version: ${payload.version}" }

            // Input Validation Check
            payload.categories.forEach { cat ->
                require(cat.name.isNotBlank()) { "Category name in backup cannot be blank" }
            }
            // Validation finishes before the transaction starts, so a rejected backup leaves the
            // database untouched, even in REPLACE mode.
            payload.tasks.forEach { task ->
                require(task.title.isNotBlank()) { "Task title in backup cannot be blank" }
            }

            // Perform transaction on Room database.
            database.withTransaction {
                if (mode == ImportMode.REPLACE) {
                    // The clears and inserts share one transaction, so an exception in any step
                    // rolls back the clears too.
                    taskDao.clearAllTasks()
                    categoryDao.clearAllCategories()
                    recurrenceSeriesDao.clearAllSeries()

                    // Insert backup items
                    categoryDao.insertCategories(payload.categories)
                    recurrenceSeriesDao.insertAllSeries(payload.recurrenceSeries)
                } else {
                    // MERGE mode: only add what is absent by id AND by name.
                    val existingById = categoryDao.getAllCategories().associateBy { it.id }
                    // A category is skipped if its id or its name already exists; names are
                    // checked only against stored rows, so two new backup categories with the same
                    // name both pass.
                    val categoriesToInsert =
                        payload.categories.filter { cat ->
                            cat.id !in existingById && categoryDao.getCategoryByName(cat.name) == null
                        }
                    if (categoriesToInsert.isNotEmpty()) {
                        categoryDao.insertCategories(categoriesToInsert)
                    }
                    // Series are not filtered in MERGE mode, unlike categories.
                    if (payload.recurrenceSeries.isNotEmpty()) {
                        recurrenceSeriesDao.insertAllSeries(payload.recurrenceSeries)
                    }
                }

                taskDao.insertTasks(payload.tasks)
            }

            // Counts the tasks in the backup, not the rows actually stored.
            payload.tasks.size
        }
    }
}
