/*
 * Declares category storage: a Flow that emits the full list, suspend lookups by id, by name or
 * for the default, and writes, where deletion also names a category to reassign to.
 */
package com.dalvotec.app.domain.repository

import com.dalvotec.app.domain.model.Category
import kotlinx.coroutines.flow.Flow

interface CategoryRepository {
    fun getAllCategoriesFlow(): Flow<List<Category>>
    suspend fun getAllCategories(): List<Category>
    suspend fun getCategoryById(id: String): Category?
    suspend fun getCategoryByName(name: String): Category?
    suspend fun getDefaultCategory(): Category?
    suspend fun insertCategory(category: Category)
    suspend fun updateCategory(category: Category)
    suspend fun deleteCategory(categoryId: String, reassignToCategoryId: String)
}
