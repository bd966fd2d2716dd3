/*
 * Hosts the whole app in one activity: a Compose tree with a modal drawer, a top bar whose title
 * and buttons follow the current route, a status bar at the bottom and a NavHost that swaps the
 * screens. The current back stack entry's route drives everything. It picks the title, chooses
 * between the menu icon and the back arrow, decides whether the drawer can be swiped open, and
 * controls whether the export and capture buttons show. Screens report events through callbacks
 * that FuelishApp turns into navController calls. Exports run in ExportViewModel and come back as
 * a URI that share hands to a chooser.
 */
package de.ixdara.fuelish

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import de.ixdara.fuelish.export.ODS_MIME_TYPE
import de.ixdara.fuelish.ui.ConnectionStatusBar
import de.ixdara.fuelish.ui.Destinations
import de.ixdara.fuelish.ui.ExportViewModel
import de.ixdara.fuelish.ui.capture.CaptureScreen
import de.ixdara.fuelish.ui.log.LogScreen
import de.ixdara.fuelish.ui.overview.OverviewScreen
import de.ixdara.fuelish.ui.receipt.ReceiptDetailScreen
import de.ixdara.fuelish.ui.settings.SettingsScreen
import kotlinx.coroutines.launch

/** The app's only activity: a navigation drawer, a top bar and the screens of [Destinations]. */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // The manifest starts the activity in the splash theme; the app theme replaces it before
        // any content is drawn.
        setTheme(R.style.Theme_Fuelish)
        super.onCreate(savedInstanceState)
        // MaterialTheme wraps the whole tree, so every screen takes its colours and typography
        // from the same theme.
        setContent { MaterialTheme { FuelishApp() } }
    }
}

/**
 * Used both for the top bar title and for the drawer labels. A null route and any route not
 * listed, including the overview's, fall back to the overview title; for example Destinations.LOG
 * gives R.string.nav_log.
 */
private fun titleOf(route: String?): Int = when (route) {
    Destinations.CAPTURE -> R.string.nav_capture
    Destinations.RECEIPT_DETAIL -> R.string.receipt_tab_details
    Destinations.SETTINGS -> R.string.nav_settings
    Destinations.LOG -> R.string.nav_log
    else -> R.string.nav_overview
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun FuelishApp() {
    // Every navigation callback below goes through this one controller, which lives as long as the
    // composition.
    val navController = rememberNavController()
    // Read as state, so each navigation recomposes FuelishApp with the new route; it is null
    // before the NavHost has set its first destination.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    val context = LocalContext.current
    // Obtained outside the NavHost, so it belongs to the activity rather than to one back stack
    // entry and is shared by both export buttons.
    val exportViewModel: ExportViewModel = viewModel()
    // Resolved during composition because stringResource can't be called from inside the share
    // callback, which runs outside composition.
    val exportDone = stringResource(R.string.overview_export_done)
    // A null route counts as a drawer screen, so the first frame already shows the menu icon.
    // Routes outside DRAWER_DESTINATIONS get a back arrow, and the drawer can't be swiped open on
    // them.
    val onDrawerScreen = route == null || route in Destinations.DRAWER_DESTINATIONS

    // Hands an exported file to whichever app the user picks, with read access to it.
    fun share(uri: Uri, mimeType: String) {
        // The read-URI flag lets the receiving app open the exported file through the URI.
        val send = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // With a null title the chooser shows its default heading.
        context.startActivity(Intent.createChooser(send, null))
        // The snackbar appears as soon as the chooser opens, whether or not the user then picks an
        // app.
        scope.launch { snackbarHostState.showSnackbar(exportDone) }
    }

    ModalNavigationDrawer(
        drawerState = drawerState,
        gesturesEnabled = onDrawerScreen,
        drawerContent = {
            ModalDrawerSheet {
                // One item per drawer destination, marked selected when it matches the current
                // route.
                for (destination in Destinations.DRAWER_DESTINATIONS) {
                    NavigationDrawerItem(
                        label = { Text(stringResource(titleOf(destination))) },
                        selected = route == destination,
                        onClick = {
                            scope.launch { drawerState.close() }
                            navController.navigate(destination) {
                                // Pops every entry above the overview before navigating, so
                                // hopping between drawer screens never piles them up and back
                                // returns to the overview.
                                popUpTo(Destinations.OVERVIEW)
                                // Reselecting the screen that is already on top doesn't push a
                                // second copy.
                                launchSingleTop = true
                            }
                        },
                    )
                }
            }
        },
    ) {
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(stringResource(titleOf(route))) },
                    navigationIcon = {
                        if (onDrawerScreen) {
                            // Opening the drawer is a suspending animation, hence the coroutine
                            // scope; closing it in the item's onClick works the same way.
                            IconButton(onClick = { scope.launch { drawerState.open() } }) {
                                Icon(Icons.Filled.Menu, contentDescription = null)
                            }
                        } else {
                            // Pops one entry; the screens without a drawer are reached by pushing
                            // onto the stack, so this returns to where the user came from.
                            IconButton(onClick = { navController.popBackStack() }) {
                                Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.nav_back))
                            }
                        }
                    },
                    actions = {
                        if (route == Destinations.OVERVIEW) {
                            // exportCsv calls back with the written file's URI, which share sends
                            // as text/csv; the ODS button does the same with ODS_MIME_TYPE.
                            TextButton(onClick = { exportViewModel.exportCsv { share(it, "text/csv") } }) {
                                Text(stringResource(R.string.overview_export_csv))
                            }
                            TextButton(onClick = {
                                exportViewModel.exportOds { share(it, ODS_MIME_TYPE) }
                            }) {
                                Text(stringResource(R.string.overview_export_ods))
                            }
                        }
                    },
                )
            },
            bottomBar = { ConnectionStatusBar() },
            snackbarHost = { SnackbarHost(snackbarHostState) },
            floatingActionButton = {
                if (route == Destinations.OVERVIEW) {
                    // Navigates without popUpTo, so Capture sits above the overview and back or
                    // onSaved returns to it.
                    ExtendedFloatingActionButton(onClick = { navController.navigate(Destinations.CAPTURE) }) {
                        Text(stringResource(R.string.nav_capture))
                    }
                }
            },
        ) { padding ->
            NavHost(navController, Destinations.OVERVIEW, Modifier.padding(padding)) {
                composable(Destinations.OVERVIEW) {
                    // Destinations.receiptDetail builds the concrete route carrying the tapped
                    // receipt's id.
                    OverviewScreen(onReceiptClick = { navController.navigate(Destinations.receiptDetail(it)) })
                }
                composable(Destinations.CAPTURE) {
                    // Pops back to the overview while keeping it (inclusive false), which removes
                    // Capture from the stack.
                    CaptureScreen(onSaved = { navController.popBackStack(Destinations.OVERVIEW, false) })
                }
                // The id travels in the route and is parsed as a Long. If the argument is absent,
                // ReceiptDetailScreen receives 0.
                composable(
                    Destinations.RECEIPT_DETAIL,
                    arguments = listOf(navArgument(Destinations.RECEIPT_DETAIL_ARG) { type = NavType.LongType }),
                ) { entry ->
                    ReceiptDetailScreen(
                        receiptId = entry.arguments?.getLong(Destinations.RECEIPT_DETAIL_ARG) ?: 0L,
                        onDeleted = { navController.popBackStack() },
                    )
                }
                // Settings and Log take no arguments and no callbacks; they are reached from the
                // drawer.
                composable(Destinations.SETTINGS) { SettingsScreen() }
                composable(Destinations.LOG) { LogScreen() }
            }
        }
    }
}
