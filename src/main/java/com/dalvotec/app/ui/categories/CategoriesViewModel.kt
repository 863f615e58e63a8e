package com.dalvotec.app.ui.categories

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.repository.CategoryRepository
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * ViewModel for the Categories list screen.
 * Exposes the list of categories and delegates create/update/delete to the repository.
 */
class CategoriesViewModel(
    private val categoryRepository: CategoryRepository
) : ViewModel() {

    /**
     * Starts with isLoading true and an empty list until the repository's first emission;
     * collection runs in viewModelScope, so it stops when the ViewModel is cleared.
     */
    val uiState: StateFlow<CategoriesUiState> = categoryRepository.getAllCategoriesFlow().let { flow ->
        MutableStateFlow(CategoriesUiState()).apply {
            // Derive categories from repository for the list
            viewModelScope.launch {
                // Each emission replaces the whole state, so errorMessage is always reset to null
                // here.
                flow.collect { categories ->
                    value = CategoriesUiState(
                        categories = categories,
                        isLoading = false
                    )
                }
            }
        }
    }.asStateFlow()

    /**
     * Create a new user category. Blank names are ignored.
     *
     * @param name        Category display name.
     * @param colorArgb   ARGB color integer from the selected palette swatch.
     * @param iconKey     Icon identifier for the category. Defaults to "other".
     */
    fun createCategory(name: String, colorArgb: Int, iconKey: String = "other") {
        viewModelScope.launch {
            val trimmed = name.trim()
            if (trimmed.isEmpty()) return@launch
            // Any failure is dropped silently and uiState keeps its previous contents.
            try {
                // A fresh random UUID per call means repeated calls with the same name create
                // separate categories.
                categoryRepository.insertCategory(
                    Category(
                        id = UUID.randomUUID().toString(),
                        name = trimmed,
                        iconKey = iconKey,
                        colorArgb = colorArgb,
                        isDefault = false
                    )
                )
            } catch (_: Exception) { }
        }
    }

    /**
     * copy keeps id, iconKey and isDefault; only name and color change. Blank names are
     * ignored, as in createCategory.
     */
    fun updateCategory(category: Category, newName: String, newColorArgb: Int) {
        viewModelScope.launch {
            val trimmed = newName.trim()
            if (trimmed.isEmpty()) return@launch
            try {
                categoryRepository.updateCategory(
                    category.copy(name = trimmed, colorArgb = newColorArgb)
                )
            } catch (_: Exception) { }
        }
    }

    /**
     * Delete a category, reassigning its tasks to another category.
     *
     * @param categoryId           ID of the category to delete.
     * @param reassignToCategoryId ID of the category to move its tasks to.
     */
    fun deleteCategory(categoryId: String, reassignToCategoryId: String) {
        viewModelScope.launch {
            try {
                categoryRepository.deleteCategory(categoryId, reassignToCategoryId)
            } catch (_: Exception) { }
        }
    }
}
