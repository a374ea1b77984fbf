/*
 * Dashboard entry point that renders OverviewDashboard with the view model, the transactions
 * navigation callback and the modifier. The other navigation parameters default to no-op lambdas.
 */
package com.example.ui.screens.dashboard

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.example.ui.MainViewModel

@Composable
fun DashboardScreen(
    viewModel: MainViewModel,
    onNavigateToTransactions: (typeFilter: String?) -> Unit,
    onNavigateToAdvancePayments: () -> Unit = {},
    onNavigateToDisplaySettings: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    OverviewDashboard(viewModel, onNavigateToTransactions, modifier)
}
