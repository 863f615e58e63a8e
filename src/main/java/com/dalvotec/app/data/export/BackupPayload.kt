package com.dalvotec.app.data.export

import com.dalvotec.app.data.local.entity.CategoryEntity
import com.dalvotec.app.data.local.entity.RecurrenceSeriesEntity
import com.dalvotec.app.data.local.entity.TaskEntity
import kotlinx.serialization.Serializable

/**
 * The JSON backup file's content: every stored row, with the schema version it was written in.
 */
@Serializable
data class BackupPayload(
    val version: Int,
    val timestamp: Long,
    val categories: List<CategoryEntity>,
    val tasks: List<TaskEntity>,
    val recurrenceSeries: List<RecurrenceSeriesEntity>,
)
