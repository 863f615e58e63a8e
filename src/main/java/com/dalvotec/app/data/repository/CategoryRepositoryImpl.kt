package com.dalvotec.app.data.repository

import com.dalvotec.app.data.local.dao.CategoryDao
import com.dalvotec.app.data.local.dao.TaskDao
import com.dalvotec.app.data.local.database.toDomain
import com.dalvotec.app.data.local.database.toEntity
import com.dalvotec.app.domain.model.Category
import com.dalvotec.app.domain.repository.CategoryRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Implementation of [CategoryRepository].
 *
 * Handles:
 * - Category CRUD with name validation.
 * - Category deletion with task reassignment.
 *
 * Parent: CategoryRepository (domain interface)
 */
class CategoryRepositoryImpl(
    private val categoryDao: CategoryDao,
    private val taskDao: TaskDao
) : CategoryRepository {

    override fun getAllCategoriesFlow(): Flow<List<Category>> {
        return categoryDao.getAllCategoriesFlow().map { entities ->
            entities.map { it.toDomain() }
        }
    }

    override suspend fun getAllCategories(): List<Category> {
        return categoryDao.getAllCategories().map { it.toDomain() }
    }

    override suspend fun getCategoryById(id: String): Category? {
        return categoryDao.getCategoryById(id)?.toDomain()
    }

    override suspend fun getCategoryByName(name: String): Category? {
        // Trimmed to match names as insertCategory and updateCategory store them.
        return categoryDao.getCategoryByName(name.trim())?.toDomain()
    }

    override suspend fun getDefaultCategory(): Category? {
        return categoryDao.getDefaultCategory()?.toDomain()
    }

    override suspend fun insertCategory(category: Category) {
        // Validate: name must not be blank and must be unique
        val trimmedName = category.name.trim()
        // Whitespace-only names trim to empty and are rejected here.
        require(trimmedName.isNotEmpty()) { "Category name cannot be empty" }

        val existingWithSameName = categoryDao.getCategoryByName(trimmedName)
        // A match with the same id is the category itself, so saving a category under its
        // unchanged name passes; any other match throws IllegalArgumentException.
        require(existingWithSameName == null || existingWithSameName.id == category.id) {
            "A category named '$trimmedName' already exists"
        }

        // The trimmed name is stored, so " Work " and "Work" count as the same name for the
        // uniqueness check.
        categoryDao.insertCategory(category.copy(name = trimmedName).toEntity())
    }

    override suspend fun updateCategory(category: Category) {
        val trimmedName = category.name.trim()
        require(trimmedName.isNotEmpty()) { "Category name cannot be empty" }

        val existingWithSameName = categoryDao.getCategoryByName(trimmedName)
        // Same rule as insert: only a different category already holding the trimmed name blocks
        // the update.
        require(existingWithSameName == null || existingWithSameName.id == category.id) {
            "A category named '$trimmedName' already exists"
        }

        categoryDao.updateCategory(category.copy(name = trimmedName).toEntity())
    }

    /**
     * Reassigns all tasks from the deleted category
     * to [reassignToCategoryId] BEFORE deleting the category row.
     * Does nothing if the category does not exist.
     */
    override suspend fun deleteCategory(categoryId: String, reassignToCategoryId: String) {
        // Validate: cannot delete the default category
        val category = categoryDao.getCategoryById(categoryId) ?: return
        // Throws IllegalArgumentException before any task is reassigned, so refusing the default
        // category leaves its tasks unchanged.
        require(!category.isDefault) { "Cannot delete default category" }

        // 1. Reassign all tasks using this category
        taskDao.reassignCategory(categoryId, reassignToCategoryId)

        // 2. Delete the category
        categoryDao.deleteCategory(category)
    }
}
