/*
 * Lists the categories from the view model's state and lets the user add, edit or delete them
 * through two dialogs. Three remembered values drive the dialogs: showEditor opens the editor,
 * editing says which category it edits, and deleting holds the category whose delete confirmation
 * is open. The editor hands back a name and colour, and the screen picks createCategory or
 * updateCategory from editing. The delete dialog hands back the id of the category that receives
 * the tasks, which goes to deleteCategory with the deleted category's id. Each dialog is composed
 * only while its state asks for it.
 */
package com.dalvotec.app.ui.categories

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.dalvotec.app.domain.model.Category

/** Swatch colours offered in the add/edit dialog, as ARGB ints. */
private val categoryColors = listOf(
    0xFFE53935.toInt(), 0xFFFB8C00.toInt(), 0xFFFDD835.toInt(), 0xFF43A047.toInt(),
    0xFF00ACC1.toInt(), 0xFF1E88E5.toInt(), 0xFF8E24AA.toInt(), 0xFF757575.toInt(),
)

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CategoriesScreen(
    viewModel: CategoriesViewModel,
    onNavigateBack: () -> Unit
) {
    // collectAsState recomposes the screen on each new uiState, so both the list and the delete
    // dialog's choices follow the latest categories.
    val uiState by viewModel.uiState.collectAsState()
    // showEditor with editing == null means the dialog creates a new category.
    var showEditor by remember { mutableStateOf(false) }
    // Set by a row's Edit button and cleared by the FAB, always before showEditor is raised, so
    // the dialog's title and the onSave branch see the matching value.
    var editing by remember { mutableStateOf<Category?>(null) }
    // Non-null only while the delete confirmation is open; both Cancel and Delete set it back to
    // null, which removes the dialog on the next recomposition.
    var deleting by remember { mutableStateOf<Category?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Categories") },
                navigationIcon = {
                    IconButton(onClick = onNavigateBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
                    }
                }
            )
        },
        floatingActionButton = {
            FloatingActionButton(onClick = { editing = null; showEditor = true }) {
                Icon(Icons.Default.Add, contentDescription = "Add category")
            }
        }
    ) { paddingValues ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            // The bottom padding keeps the last row's buttons clear of the FAB.
            contentPadding = PaddingValues(start = 16.dp, top = 16.dp, end = 16.dp, bottom = 88.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Rows are keyed by category id, so each row keeps its state with its category when
            // the list changes. Ids must be unique, because LazyColumn rejects duplicate keys.
            items(uiState.categories, key = { it.id }) { category ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    ColorDot(category.colorArgb)
                    Spacer(Modifier.width(12.dp))
                    // weight(1f) gives the name column all the width left after the dot and the
                    // icon buttons, which pushes the buttons to the row's end.
                    Column(modifier = Modifier.weight(1f)) {
                        Text(category.name, style = MaterialTheme.typography.bodyLarge)
                        if (category.isDefault) {
                            Text(
                                "Default",
                                style = MaterialTheme.typography.labelSmall,
                                color = MaterialTheme.colorScheme.onSurfaceVariant
                            )
                        }
                    }
                    // editing is set before the dialog opens, so the editor starts prefilled with
                    // this category's name and colour.
                    IconButton(onClick = { editing = category; showEditor = true }) {
                        Icon(Icons.Default.Edit, contentDescription = "Edit ${category.name}")
                    }
                    // The default category can't be deleted: it is where other categories' tasks go.
                    if (!category.isDefault) {
                        // This only opens the confirmation; nothing is deleted until a target is
                        // chosen and Delete is pressed.
                        IconButton(onClick = { deleting = category }) {
                            Icon(Icons.Default.Delete, contentDescription = "Delete ${category.name}")
                        }
                    }
                }
            }
        }
    }

    // The dialog leaves composition whenever showEditor is false, so its remembered name and
    // colour are built again from editing each time it opens.
    if (showEditor) {
        CategoryEditorDialog(
            category = editing,
            onDismiss = { showEditor = false },
            onSave = { name, color ->
                val current = editing
                if (current == null) {
                    // editing is a delegated var that Kotlin can't smart-cast, so it is read once
                    // into current; null means the FAB opened the dialog.
                    viewModel.createCategory(name, color)
                } else {
                    // The old category goes along with the new name and colour; after either call
                    // showEditor is lowered, which closes the dialog.
                    viewModel.updateCategory(current, name, color)
                }
                showEditor = false
            }
        )
    }

    // The deleted category is left out of others, so it can never be offered as the target for its
    // own tasks.
    deleting?.let { category ->
        DeleteCategoryDialog(
            category = category,
            others = uiState.categories.filter { it.id != category.id },
            onDismiss = { deleting = null },
            onConfirm = { targetId ->
                viewModel.deleteCategory(category.id, targetId)
                deleting = null
            }
        )
    }
}

/**
 * Draws a filled circle in the given ARGB colour, with size read as dp. It is 16 in the list and
 * 12 in the delete dialog.
 */
@Composable
private fun ColorDot(colorArgb: Int, size: Int = 16) {
    Spacer(
        modifier = Modifier
            .size(size.dp)
            .background(Color(colorArgb), CircleShape)
    )
}

/**
 * Edits a name and one of the swatch colours, then passes both to onSave. A null category starts
 * with an empty name and the first swatch. Save stays disabled while the name is empty or only
 * whitespace, so onSave never gets a blank name; the name is passed on as typed, without trimming.
 */
@Composable
private fun CategoryEditorDialog(
    category: Category?,
    onDismiss: () -> Unit,
    onSave: (String, Int) -> Unit
) {
    var name by remember { mutableStateOf(category?.name ?: "") }
    // An existing category whose colour is not in categoryColors keeps that colour, but no swatch
    // shows the ring until one is tapped.
    var color by remember { mutableStateOf(category?.colorArgb ?: categoryColors.first()) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(if (category == null) "New Category" else "Edit Category") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Category name") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // The swatches carry no colour names, so each is announced by its 1-based
                    // position; the third swatch, for example, is read as "Colour 3".
                    categoryColors.forEachIndexed { index, swatch ->
                        // The chosen swatch gets an outline ring.
                        Spacer(
                            modifier = Modifier
                                .size(26.dp)
                                .background(Color(swatch), CircleShape)
                                .border(
                                    width = 2.dp,
                                    color = if (swatch == color) MaterialTheme.colorScheme.onSurface else Color.Transparent,
                                    shape = CircleShape
                                )
                                .clickable { color = swatch }
                                .semantics { contentDescription = "Colour ${index + 1}" }
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onSave(name, color) }, enabled = name.isNotBlank()) { Text("Save") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}

/**
 * Asks which remaining category should receive the deleted one's tasks, and passes that category's
 * id to onConfirm.
 */
@Composable
private fun DeleteCategoryDialog(
    category: Category,
    others: List<Category>,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // Preselects the default category, or the first of others when none is default; with others
    // empty, targetId starts as null. For example, others = [Work, Home(default)] preselects Home.
    var targetId by remember {
        mutableStateOf((others.firstOrNull { it.isDefault } ?: others.firstOrNull())?.id)
    }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Delete ${category.name}?") },
        text = {
            // Scrolls so every category stays reachable when the list is taller than the dialog.
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                Text("Move its tasks to:")
                // The whole row is selectable and its RadioButton sets the same id, so a tap on
                // either one picks that category.
                others.forEach { other ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .selectable(selected = targetId == other.id, onClick = { targetId = other.id }),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(selected = targetId == other.id, onClick = { targetId = other.id })
                        ColorDot(other.colorArgb, size = 12)
                        Spacer(Modifier.width(8.dp))
                        Text(other.name)
                    }
                }
            }
        },
        confirmButton = {
            // With no other category there is nowhere to move the tasks, so Delete stays disabled.
            TextButton(onClick = { targetId?.let(onConfirm) }, enabled = targetId != null) { Text("Delete") }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text("Cancel") }
        }
    )
}
