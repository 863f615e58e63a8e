/*
 * Hosts every screen in one activity, choosing what to show from a back stack of route strings
 * kept in Compose state. onCreate and onNewIntent copy an intent's destination extra into
 * observable state. AppNavigation pushes that destination in a LaunchedEffect and then clears the
 * state through onDestinationOpened. The top of the stack picks the screen and its view model.
 * Tabs cut the stack back to Home plus the tab, and system Back pops one entry. The task form and
 * the daily review get view models keyed by a counter, so each opening starts from a new instance.
 */
package com.dalvotec.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CalendarMonth
import androidx.compose.material.icons.filled.Checklist
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import com.dalvotec.app.di.AppContainer
import com.dalvotec.app.domain.repository.AppTheme
import com.dalvotec.app.ui.addedit.AddEditTaskScreen
import com.dalvotec.app.ui.addedit.AddEditTaskViewModel
import com.dalvotec.app.ui.calendar.CalendarScreen
import com.dalvotec.app.ui.calendar.CalendarViewModel
import com.dalvotec.app.ui.categories.CategoriesScreen
import com.dalvotec.app.ui.categories.CategoriesViewModel
import com.dalvotec.app.ui.home.HomeScreen
import com.dalvotec.app.ui.home.HomeViewModel
import com.dalvotec.app.ui.review.DailyReviewScreen
import com.dalvotec.app.ui.review.DailyReviewViewModel
import com.dalvotec.app.ui.settings.SettingsScreen
import com.dalvotec.app.ui.settings.SettingsViewModel
import com.dalvotec.app.ui.tasks.TasksScreen
import com.dalvotec.app.ui.tasks.TasksViewModel
import com.dalvotec.app.ui.theme.DalvoTecTheme

/**
 * The launcher activity. Shows Home and, from it and its bottom bar, every other screen. An intent
 * carrying [EXTRA_DESTINATION] (the daily review notification, the Quick-Add widget, Home's quick
 * actions) opens that screen.
 */
class MainActivity : ComponentActivity() {

    /** The screen an intent asked for, until the navigation has opened it. */
    private var requestedDestination by mutableStateOf<String?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The container is the Application's single lazy instance, so every view model built below
        // shares the same repositories and use cases.
        val container = (application as DalvoTecApp).appContainer
        // Only the launch intent is read here; later intents arrive through onNewIntent.
        requestedDestination = intent.getStringExtra(EXTRA_DESTINATION)

        setContent {
            // Starts as SYSTEM and switches to the stored theme once the preferences flow emits.
            val theme by container.preferencesRepository.getThemeFlow()
                .collectAsState(initial = AppTheme.SYSTEM)
            DalvoTecTheme(appTheme = theme) {
                // Clearing the request to null after it opens is what lets an identical later
                // request (same string) change the state again and reopen the screen. Without the
                // reset, assigning the same value would not count as a change, and the
                // LaunchedEffect would not run again.
                AppNavigation(
                    container = container,
                    requestedDestination = requestedDestination,
                    onDestinationOpened = { requestedDestination = null },
                )
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Only updates the state; the running composition's LaunchedEffect sees the new key and
        // pushes the route. An intent without the extra sets null, which opens nothing.
        requestedDestination = intent.getStringExtra(EXTRA_DESTINATION)
    }

    companion object {
        /**
         * Key read from launching intents; its value is pushed onto the back stack as a route.
         */
        const val EXTRA_DESTINATION = "extra_destination"
        /**
         * Matches no branch in AppNavigation's when, so it falls to the form branch with no task
         * id, which gives a new-task form.
         */
        const val DESTINATION_ADD_TASK = "add_task"
        /**
         * Used both as the extra's value and as the back-stack route for the daily review screen.
         */
        const val DESTINATION_DAILY_REVIEW = "daily_review"
    }
}

private const val ROUTE_HOME = "home"
private const val ROUTE_TASKS = "tasks"
private const val ROUTE_CALENDAR = "calendar"
private const val ROUTE_SETTINGS = "settings"
private const val ROUTE_CATEGORIES = "categories"
/**
 * Followed by the task id, e.g. "edit_task/42". Any stack entry not matched by another branch
 * renders the task form.
 */
private const val ROUTE_EDIT_TASK = "edit_task/"

@Composable
private fun AppNavigation(
    container: AppContainer,
    requestedDestination: String?,
    onDestinationOpened: () -> Unit,
) {
    // Built with remember, so the stack starts again from Home whenever the activity is recreated.
    // Home stays at the bottom, because back never pops the last entry.
    val backStack = remember { mutableStateListOf(ROUTE_HOME) }
    // Each opened form and daily review gets a fresh view model.
    var formCount by remember { mutableIntStateOf(0) }
    // The counter is bumped before the push, so the new route composes with a new key. Example:
    // the first add opens "form1" and a later edit opens "form2", each with its own
    // AddEditTaskViewModel.
    val open: (String) -> Unit = { route ->
        if (route == MainActivity.DESTINATION_ADD_TASK || route == MainActivity.DESTINATION_DAILY_REVIEW ||
            route.startsWith(ROUTE_EDIT_TASK)
        ) formCount++
        backStack.add(route)
    }
    // With only Home left, this does nothing; BackHandler is disabled in that case, so the
    // system's default back applies.
    val back: () -> Unit = { if (backStack.size > 1) backStack.removeAt(backStack.lastIndex) }

    // Keyed on the request, so it runs when a new value arrives and again when it is reset to
    // null, which is skipped.
    LaunchedEffect(requestedDestination) {
        if (requestedDestination != null) {
            open(requestedDestination)
            onDestinationOpened()
        }
    }
    BackHandler(enabled = backStack.size > 1, onBack = back)

    // The top entry alone decides the screen; entries below it are not composed.
    val route = backStack.last()
    val tabs = listOf(
        Triple(ROUTE_HOME, "Home", Icons.Default.Home),
        Triple(ROUTE_TASKS, "Tasks", Icons.Default.Checklist),
        Triple(ROUTE_CALENDAR, "Calendar", Icons.Default.CalendarMonth),
        Triple(ROUTE_SETTINGS, "Settings", Icons.Default.Settings),
    )
    // The bottom bar appears only while the top route is one of the four tabs. Categories, the
    // form and the review hide it.
    Scaffold(
        bottomBar = {
            if (tabs.any { it.first == route }) {
                NavigationBar {
                    // A tab tap drops every non-Home entry and pushes the tab. Example: [home,
                    // tasks, edit_task/7] and a Calendar tap give [home, calendar]; a Home tap
                    // gives [home].
                    tabs.forEach { (tab, label, icon) ->
                        NavigationBarItem(
                            selected = route == tab,
                            onClick = {
                                backStack.retainAll(listOf(ROUTE_HOME))
                                if (tab != ROUTE_HOME) backStack.add(tab)
                            },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(label) },
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(modifier = Modifier.padding(padding)) {
            val onEdit: (String) -> Unit = { taskId -> open(ROUTE_EDIT_TASK + taskId) }
            when {
                // Without a key, viewModel returns the one instance of each class held by the
                // activity's store. Home, Tasks, Calendar, Settings and Categories therefore keep
                // their view model across visits.
                route == ROUTE_HOME -> HomeScreen(
                    viewModel = viewModel {
                        HomeViewModel(
                            container.taskRepository, container.preferencesRepository,
                            container.completeTaskUseCase, container.reopenTaskUseCase,
                            container.deleteTaskUseCase,
                        )
                    },
                    onNavigateToAddTask = { open(MainActivity.DESTINATION_ADD_TASK) },
                    onNavigateToEditTask = onEdit,
                )
                route == ROUTE_TASKS -> TasksScreen(
                    viewModel = viewModel {
                        TasksViewModel(
                            container.taskRepository, container.categoryRepository,
                            container.preferencesRepository, container.completeTaskUseCase,
                            container.reopenTaskUseCase, container.deleteTaskUseCase,
                        )
                    },
                    onNavigateToEditTask = onEdit,
                )
                route == ROUTE_CALENDAR -> CalendarScreen(
                    viewModel = viewModel {
                        CalendarViewModel(
                            container.taskRepository, container.preferencesRepository,
                            container.completeTaskUseCase, container.reopenTaskUseCase,
                            container.deleteTaskUseCase,
                        )
                    },
                    onNavigateToEditTask = onEdit,
                )
                route == ROUTE_SETTINGS -> SettingsScreen(
                    viewModel = viewModel {
                        SettingsViewModel(
                            container.preferencesRepository, container.categoryRepository,
                            container.taskRepository, container.dataBackupManager,
                        )
                    },
                    onNavigateToCategories = { open(ROUTE_CATEGORIES) },
                )
                route == ROUTE_CATEGORIES -> CategoriesScreen(
                    viewModel = viewModel { CategoriesViewModel(container.categoryRepository) },
                    onNavigateBack = back,
                )
                // The key changes with formCount, so each opening of the review creates a new
                // DailyReviewViewModel instead of reusing the last one.
                route == MainActivity.DESTINATION_DAILY_REVIEW -> DailyReviewScreen(
                    viewModel = viewModel(key = "review$formCount") {
                        DailyReviewViewModel(
                            container.dailyReviewUseCase, container.completeTaskUseCase,
                            container.preferencesRepository,
                        )
                    },
                    onNavigateBack = back,
                )
                else -> AddEditTaskScreen(
                    viewModel = viewModel(key = "form$formCount") {
                        // removePrefix returns the route unchanged when the prefix is absent, and
                        // takeIf then yields null. Example: "edit_task/42" gives "42", and
                        // "add_task" gives null, which means a new task.
                        AddEditTaskViewModel(
                            container.taskRepository, container.categoryRepository,
                            container.preferencesRepository, container.database.recurrenceSeriesDao(),
                            container.createTaskUseCase, container.updateTaskUseCase,
                            initialTaskId = route.removePrefix(ROUTE_EDIT_TASK).takeIf { it != route },
                        )
                    },
                    onNavigateBack = back,
                )
            }
        }
    }
}
