/*
 * Builds the settings screen from one collected SettingsUiState, covering theme and clock format,
 * default category, the new-task and daily-review cards, test notification and alarm buttons,
 * backup export and import, and a link to category management. Every control only forwards the
 * user's choice to SettingsViewModel, and the screen changes once the view model publishes new
 * state, which recomposes it. Export and import go through system document pickers registered with
 * rememberLauncherForActivityResult. The chosen import mode is held in remembered state between
 * the button press and the picker's result.
 */
package com.dalvotec.app.ui.settings

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.dalvotec.app.ui.components.ChoiceChips
import com.dalvotec.app.data.export.ImportMode
import com.dalvotec.app.domain.repository.AppTheme
import com.dalvotec.app.platform.notifications.NotificationHelper
import com.dalvotec.app.platform.reminders.ReminderScheduler
import kotlinx.coroutines.launch

/**
 * Takes the view model for state and actions, and a callback that the Manage Categories button
 * calls, so navigation stays with the caller.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(
    viewModel: SettingsViewModel,
    onNavigateToCategories: () -> Unit
) {
    // Kept as a State (not delegated) because the two card helper classes take State<SettingsUiState>.
    val uiState = viewModel.uiState.collectAsState()
    // Read once per composition; the cards built inline below show this snapshot, while the two
    // helper cards get the State itself.
    val settings = uiState.value
    // Passed to the view model's export, import and daily review calls and to the notification and
    // alarm test helpers.
    val context = LocalContext.current
    // Tied to this composition, so a snackbar job still running is cancelled when the screen
    // leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so the same host, and any snackbar it is showing, survives recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // The mode chosen by the last import button; read when the picker returns a file.
    var importMode by remember { mutableStateOf(ImportMode.MERGE) }
    // CreateDocument with the JSON MIME type asks the user where to save a new file; launch takes
    // the suggested file name.
    val exportLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.CreateDocument("application/json")
    ) { uri ->
        // uri is null when the user backs out of the picker.
        if (uri != null) viewModel.exportData(context, uri)
    }
    // OpenDocument takes an array of MIME types and returns the picked file's Uri, or null on
    // cancel.
    val importLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument()
    ) { uri ->
        if (uri != null) viewModel.importData(context, uri, importMode)
    }

    // The scaffold's padding keeps the column clear of the top bar; the 16.dp padding comes after
    // verticalScroll, so it pads the content inside the scrolling area.
    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = { TopAppBar(title = { Text("Settings") }) }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Theme
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionTitle("Theme")
                    // One chip per AppTheme value, labelled with the name in lower case with its
                    // first letter capitalised, so SYSTEM shows as "System"; picking a chip calls
                    // setTheme.
                    ChoiceChips(
                        AppTheme.entries, settings.theme,
                        { it.name.lowercase().replaceFirstChar(Char::uppercase) }, viewModel::setTheme
                    )
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text("24-hour clock", style = MaterialTheme.typography.bodyLarge)
                        // The switch only reports the new value and flips once the view model
                        // publishes it; the same is24HourFormat drives the time pattern in the
                        // daily review card.
                        Switch(
                            checked = settings.is24HourFormat,
                            onCheckedChange = { viewModel.setIs24HourFormat(it) }
                        )
                    }
                }
            }

            // Default category
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionTitle("Default Category")
                    // Chips carry category ids, and each label looks its id up in allCategories;
                    // since the options come from that same list, every lookup finds a category,
                    // and an empty list shows no chips.
                    ChoiceChips(
                        settings.allCategories.map { it.id }, settings.defaultCategoryId,
                        { id -> settings.allCategories.first { it.id == id }.name }, viewModel::setDefaultCategoryId
                    )
                }
            }

            // Default advance alert
            Card(modifier = Modifier.fillMaxWidth()) {
                // The helper is itself a @Composable (ColumnScope) -> Unit, so it is built and
                // invoked with the card's ColumnScope in one expression.
                NewTaskDefaultsContent(uiState, viewModel)(this)
            }

            // Daily review
            Card(modifier = Modifier.fillMaxWidth()) {
                // Content is a ColumnScope extension declared inside the class, so with() brings
                // the instance into scope and the card's ColumnScope supplies the receiver.
                with(DailyReviewCardContent(uiState, viewModel, context)) { Content() }
            }

            // Notifications
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionTitle("Notifications")
                    // The snackbar block is launched in the screen's scope after the notification
                    // call returns, so the click handler never suspends.
                    Button(
                        onClick = {
                            NotificationHelper.showTestNotification(context)
                            scope.launch(block = TestNotificationSnackbar(snackbarHostState))
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Send Test Notification") }
                    // Same pattern as the test notification: schedule the alarm, then show the
                    // snackbar without blocking the click.
                    Button(
                        onClick = {
                            ReminderScheduler.scheduleTestAlarm(context)
                            scope.launch(block = AlarmSnackbar(snackbarHostState))
                        },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Test Alarm (5s)") }
                }
            }

            // Data
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    SectionTitle("Data")
                    // The string is only the file name suggested to the picker; the user can
                    // change it, and the view model writes to whatever Uri comes back.
                    Button(
                        onClick = { exportLauncher.launch("dalvotec_backup.json") },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Export Data") }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        ImportMode.entries.forEach { mode ->
                            OutlinedButton(
                                onClick = {
                                    importMode = mode
                                    importLauncher.launch(arrayOf("application/json", "*/*"))
                                },
                                modifier = Modifier.weight(1f)
                            ) { Text("Import (${mode.name.lowercase().replaceFirstChar(Char::uppercase)})") }
                        }
                    }
                    // Export's message wins when both are set, so an import message stays hidden
                    // until the export one is cleared.
                    val statusMessage = settings.exportStatusMessage ?: settings.importStatusMessage
                    if (statusMessage != null) {
                        Text(statusMessage, style = MaterialTheme.typography.bodyMedium)
                        // The text and button stay until the state carries neither message.
                        TextButton(onClick = { viewModel.clearStatusMessage() }) { Text("Dismiss") }
                    }
                }
            }

            Button(onClick = onNavigateToCategories, modifier = Modifier.fillMaxWidth()) {
                Text("Manage Categories")
            }
        }
    }
}

/**
 * Heading style shared by the sections built here, matching the titles in the two helper cards.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(text, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
}
