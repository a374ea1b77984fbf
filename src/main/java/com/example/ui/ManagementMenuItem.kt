/*
 * Holds the title, subtitle, icon and icon tint for one management-menu entry.
 */
package com.example.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ManagementMenuItem(
    val title: String,
    val subtitle: String,
    val icon: ImageVector,
    val iconColor: Color
)
