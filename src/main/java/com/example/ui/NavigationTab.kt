/*
 * Defines the fixed set of navigation tabs, each carrying a Chinese display title, a filled and an
 * outlined icon, and a test tag string.
 */
package com.example.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Dashboard
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.outlined.AddCircleOutline
import androidx.compose.material.icons.outlined.Dashboard as OutlinedDashboard
import androidx.compose.material.icons.outlined.ReceiptLong as OutlinedReceiptLong
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Declaration order fixes each entry's ordinal and its position in the enum's values.
 */
enum class NavigationTab(val title: String, val selectedIcon: ImageVector, val unselectedIcon: ImageVector, val testTag: String) {
    DASHBOARD("總覽", Icons.Filled.Dashboard, Icons.Outlined.OutlinedDashboard, "nav_dashboard"),
    LEDGER("流水帳", Icons.Filled.ReceiptLong, Icons.Outlined.OutlinedReceiptLong, "nav_ledger"),
    /**
     * Its outlined icon is AddCircleOutline rather than an aliased same-name import like the other
     * two entries.
     */
    QUICK_ADD("極速記帳", Icons.Filled.AddCircle, Icons.Outlined.AddCircleOutline, "nav_quickadd")
}
