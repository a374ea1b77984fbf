/*
 * Hosts the whole Compose UI in one activity. Theme mode and update state come from one
 * MainViewModel as flows and are collected into Compose state, so any change recomposes the tree.
 * The selected tab lives only in the composition, is saved across recreation, and picks which of
 * three screens fills the Scaffold body. Every screen gets the same view model, so a filter set
 * from the dashboard is already in place when the ledger opens. The update dialog sits outside the
 * Scaffold and appears only while the update state is UpdateAvailable.
 */
package com.example

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import com.example.data.model.AppUpdateState
import com.example.data.model.AppVersionResponse
import com.example.data.remote.AppUpdateManager
import com.example.ui.MainViewModel
import com.example.ui.NavigationTab
import com.example.ui.screens.dashboard.DashboardScreen
import com.example.ui.screens.ledger.LedgerScreen
import com.example.ui.screens.quickadd.QuickAddScreen
import com.example.ui.theme.AppThemeMode
import com.example.ui.theme.CoCoBuTheme

/** The app's single activity: the theme, the bottom navigation and the three tabs. */
class MainActivity : ComponentActivity() {
    /**
     * Scoped to the activity by viewModels(), so the same instance outlives configuration changes
     * and is shared by every tab below.
     */
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // collectAsState turns the flow into Compose state, so a new theme mode recomposes
            // from here down.
            val themeMode by viewModel.themeMode.collectAsState()
            // SYSTEM defers to the device setting and follows a system theme switch on
            // recomposition. DARK and LIGHT ignore the device setting.
            val dark = when (themeMode) {
                AppThemeMode.DARK -> true
                AppThemeMode.LIGHT -> false
                AppThemeMode.SYSTEM -> isSystemInDarkTheme()
            }
            CoCoBuTheme(darkTheme = dark) {
                // Saved across recreation such as rotation; a fresh start opens the dashboard.
                var tab by rememberSaveable { mutableStateOf(NavigationTab.DASHBOARD) }
                Scaffold(
                    bottomBar = {
                        NavigationBar {
                            // The bar shows one item per enum entry, in declaration order, and
                            // only the selected entry gets its selected icon.
                            NavigationTab.entries.forEach { entry ->
                                NavigationBarItem(
                                    selected = tab == entry,
                                    onClick = { tab = entry },
                                    icon = { Icon(if (tab == entry) entry.selectedIcon else entry.unselectedIcon, contentDescription = null) },
                                    label = { Text(entry.title) },
                                    modifier = Modifier.testTag(entry.testTag)
                                )
                            }
                        }
                    }
                ) { padding ->
                    val modifier = Modifier.padding(padding)
                    // Only the selected tab's screen is composed, so plain remembered state in the
                    // other screens is lost when the tab changes.
                    when (tab) {
                        NavigationTab.DASHBOARD -> DashboardScreen(
                            viewModel,
                            // A row's hashtag opens the ledger filtered by it; "查看明細" passes null.
                            onNavigateToTransactions = { tag -> tag?.let(viewModel::setFilterHashtag); tab = NavigationTab.LEDGER },
                            modifier = modifier
                        )
                        // Reads the same view model as the dashboard, so a hashtag filter set by
                        // the dashboard callback is applied here.
                        NavigationTab.LEDGER -> LedgerScreen(viewModel, modifier)
                        NavigationTab.QUICK_ADD -> QuickAddScreen(viewModel, modifier)
                    }
                }
                // Only an available update is shown: the start's check is not a manual one.
                val updateState by viewModel.appUpdateState.collectAsState()
                (updateState as? AppUpdateState.UpdateAvailable)?.let { UpdateDialog(it.versionInfo, viewModel::dismissUpdateDialog) }
            }
        }
    }
}

/** Offers a newer version; a forced update has no later button and cannot be dismissed. */
@Composable
private fun UpdateDialog(info: AppVersionResponse, onDismiss: () -> Unit) {
    // Needed to start the download intent from the button's click handler.
    val context = LocalContext.current
    // The confirm button only launches the download and does not call onDismiss, so the dialog
    // stays up while the update state is unchanged. Example: a changelog of two entries shows two
    // lines, each prefixed by a bullet, and an empty changelog leaves the body blank.
    AlertDialog(
        onDismissRequest = { if (!info.forceUpdate) onDismiss() },
        confirmButton = {
            TextButton(onClick = { AppUpdateManager.launchDownloadIntent(context, info.apkUrl) }) { Text("下載更新") }
        },
        dismissButton = if (info.forceUpdate) null else {
            { TextButton(onClick = onDismiss) { Text("稍後再說") } }
        },
        title = { Text("發現新版本 ${info.versionName}") },
        text = { Text(info.changelog.joinToString("\n") { "• $it" }) },
    )
}
