/*
 * Declares the Room database holding tasks, recurrence series and categories, and hands out one
 * shared instance per process through getInstance. When the database is first created, a callback
 * seeds eight categories on a background IO coroutine, writing through the shared instance's
 * category DAO. The schema is version 1 and the builder adds no migrations.
 */
package com.dalvotec.app.data.local.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.dalvotec.app.data.local.dao.CategoryDao
import com.dalvotec.app.data.local.dao.RecurrenceSeriesDao
import com.dalvotec.app.data.local.dao.TaskDao
import com.dalvotec.app.data.local.entity.CategoryEntity
import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity
import com.dalvotec.app.data.local.entity.TaskEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Main Room database for the Local Task Manager.
 * Stores all user data locally — no remote source of truth.
 */
@Database(
    entities = [
        TaskEntity::class,
        RecurrenceSeriesEntity::class,
        CategoryEntity::class
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun taskDao(): TaskDao
    abstract fun recurrenceSeriesDao(): RecurrenceSeriesDao
    abstract fun categoryDao(): CategoryDao

    companion object {
        const val DATABASE_NAME = "local_tasks.db"

        @Volatile
        private var INSTANCE: AppDatabase? = null

        // Seeded default categories provided on fresh install
        val DEFAULT_CATEGORIES = listOf(
            CategoryEntity("cat_work", "Work", "work", 0xFF1E88E5.toInt(), isDefault = false),
            CategoryEntity("cat_grocery", "Grocery", "grocery", 0xFF43A047.toInt(), isDefault = false),
            CategoryEntity("cat_important", "Important", "important", 0xFFE53935.toInt(), isDefault = false),
            CategoryEntity("cat_calls", "Calls", "calls", 0xFF8E24AA.toInt(), isDefault = false),
            CategoryEntity("cat_study", "Study", "study", 0xFFFB8C00.toInt(), isDefault = false),
            CategoryEntity("cat_personal", "Personal", "personal", 0xFF00897B.toInt(), isDefault = true),
            CategoryEntity("cat_payments", "Payments", "payments", 0xFF3949AB.toInt(), isDefault = false),
            CategoryEntity("cat_other", "Other", "other", 0xFF546E7A.toInt(), isDefault = false)
        )

        /**
         * Double-checked locking: the unlocked read handles the usual case. The second check
         * inside synchronized stops two threads that both saw null from each building a database.
         */
        fun getInstance(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: run {
                    // Building from applicationContext keeps the long-lived singleton from holding
                    // a reference to a short-lived Activity context.
                    val instance = buildDatabase(context.applicationContext)
                    INSTANCE = instance
                    instance
                }
            }
        }

        private fun buildDatabase(context: Context): AppDatabase {
            return Room.databaseBuilder(
                context,
                AppDatabase::class.java,
                DATABASE_NAME
            )
                .addCallback(DatabaseCallback())
                .build()
        }

        /**
         * Room calls onCreate only when the database file is first created, not on later opens, so
         * seeding happens once per install or data wipe.
         */
        private class DatabaseCallback : RoomDatabase.Callback() {
            override fun onCreate(db: SupportSQLiteDatabase) {
                super.onCreate(db)
                // Seed default categories on first creation
                CoroutineScope(Dispatchers.IO).launch {
                    // The coroutine reads INSTANCE when it runs, and if INSTANCE is null the
                    // insert is skipped. insertCategories uses REPLACE, so existing rows with the
                    // same ids would be overwritten.
                    INSTANCE?.let { database ->
                        database.categoryDao().insertCategories(DEFAULT_CATEGORIES)
                    }
                }
            }
        }
    }
}
