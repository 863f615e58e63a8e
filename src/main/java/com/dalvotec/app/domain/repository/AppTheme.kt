/*
 * Theme choices, each holding its name as a string value.
 */
package com.dalvotec.app.domain.repository

enum class AppTheme(val value: String) {
    SYSTEM("SYSTEM"),
    LIGHT("LIGHT"),
    DARK("DARK")
}
