/*
 * Lists the task sort options, each paired with a readable label.
 */
package com.dalvotec.app.ui.tasks

enum class TaskSortOrder(val displayName: String) {
    DUE_DATE("Due Date"),
    PRIORITY("Priority"),
    TITLE("Title"),
    CREATED("Creation Date"),
}
