/*
 * Room data access for recurrence series rows, using one-shot reads only: one series by id, only
 * the rows with isActive = 1, or every row. It also covers inserts, updates, deletes and a full
 * clear. No method returns a Flow, so callers see changes only by querying again.
 */
package com.dalvotec.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity

@Dao
interface RecurrenceSeriesDao {

    @Query("SELECT * FROM recurrence_series WHERE id = :id LIMIT 1")
    suspend fun getSeriesById(id: String): RecurrenceSeriesEntity?

    @Query("SELECT * FROM recurrence_series WHERE isActive = 1")
    suspend fun getAllActiveSeries(): List<RecurrenceSeriesEntity>

    @Query("SELECT * FROM recurrence_series")
    suspend fun getAllSeriesSnapshot(): List<RecurrenceSeriesEntity>

    @Insert(onConflict = OnConflictStrategy.ABORT)
    suspend fun insertSeries(series: RecurrenceSeriesEntity)

    /**
     * Unlike insertSeries, rows whose id already exists are replaced rather than causing an abort.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertAllSeries(seriesList: List<RecurrenceSeriesEntity>)

    @Update
    suspend fun updateSeries(series: RecurrenceSeriesEntity)

    @Delete
    suspend fun deleteSeries(series: RecurrenceSeriesEntity)

    @Query("DELETE FROM recurrence_series")
    suspend fun clearAllSeries()
}
