/*
 * Renders one category entry and reports edit or delete requests to the caller by writing the
 * category into one of two MutableState holders it receives. The composable never edits or deletes
 * anything itself. Whoever owns categoryToEdit and categoryToDelete reads those states and acts on
 * them. This code never sets them back to null, so clearing them is left to that owner.
 */
package com.example.ui.screens.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.CategoryEntity
import com.example.ui.components.CategoryIconBadge
import com.example.ui.theme.IncomeGreen

// One category row: badge, name and type label on the left, edit/delete actions on the right.
@Composable
internal fun CategoryRowContent(
    cat: CategoryEntity,
    categoryToEdit: MutableState<CategoryEntity?>,
    categoryToDelete: MutableState<CategoryEntity?>,
) {
    // SpaceBetween pushes the info group to the start edge and the action buttons to the end edge
    // of the full-width row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The badge gets the category's name, icon key and color, plus a fixed 40.dp value.
            CategoryIconBadge(
                cat.name,
                cat.iconKey,
                cat.colorHex,
                40.dp,
            )
            Spacer(Modifier.width(12.dp))
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = cat.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold),
                )
                // The label text and its color both switch on isIncome. Income rows use
                // IncomeGreen, and expense rows use the theme's onSurfaceVariant.
                val label = if (cat.isIncome) "收入類別" else "支出類別"
                val color = if (cat.isIncome) {
                    IncomeGreen
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
                Text(text = label, color = color, style = MaterialTheme.typography.labelSmall)
            }
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Keying remember on cat keeps the same lambda across recompositions while cat is
            // unchanged, and rebuilds it when a different category is passed.
            IconButton(
                onClick = remember(cat) { { categoryToEdit.value = cat } },
            ) {
                Icon(Icons.Default.Edit, contentDescription = null)
            }
            // Like the edit button, this only sets categoryToDelete. Deletion happens wherever
            // that state is observed.
            IconButton(
                onClick = remember(cat) { { categoryToDelete.value = cat } },
            ) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }
    }
}
