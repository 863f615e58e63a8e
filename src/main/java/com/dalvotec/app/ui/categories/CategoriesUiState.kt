package com.dalvotec.app.ui.categories

import com.dalvotec.app.domain.model.Category

/**
 * UI state for the Categories list screen.
 */
data class CategoriesUiState(
    val categories: List<Category> = emptyList(),
    val errorMessage: String? = null,
    val isLoading: Boolean = true
)
