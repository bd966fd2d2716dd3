package de.ixdara.fuelish.ui.overview

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import de.ixdara.fuelish.R

// Delete icon content used by the overview screen
val OverviewDeleteIconLambda: @Composable () -> Unit = {
    Icon(Icons.Filled.Delete, stringResource(R.string.overview_delete))
}
