/*
 * Draws a place's name between a location icon and two action buttons, and styles each part from
 * the place's pinned flag. Taps are not handled here but forwarded to the view model: the star
 * calls togglePinPlace and the menu button calls onPlaceMenuClick, each with the same place. The
 * row keeps no state of its own. After a toggle, the new pinned look only shows once a
 * recomposition supplies an updated place.
 */
package com.example.ui.screens.management

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.data.model.PlaceEntity
import com.example.ui.MainViewModel

// Inner row of a place card: location icon and name on the left, pin and menu buttons on the right.
@Composable
internal fun PlaceRowContent(
    place: PlaceEntity,
    viewModel: MainViewModel,
) {
    // SpaceBetween pushes the icon-and-name group to the left edge and the buttons to the right,
    // with any spare width between them. The padding keeps both groups away from the card edge.
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Grouping the icon and name keeps them together as the single left-hand child that
        // SpaceBetween places.
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Pinned state comes from place.isPinned in four places (this tint, the name weight,
            // the star shape and the star colour), so they must change together to keep the pinned
            // look consistent.
            Icon(
                imageVector = Icons.Filled.LocationOn,
                contentDescription = null,
                modifier = Modifier.size(18.dp),
                tint = if (place.isPinned) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant)
            Spacer(Modifier.width(10.dp))
            Text(
                text = place.name,
                style = MaterialTheme.typography.bodyMedium.copy(fontWeight = if (place.isPinned) FontWeight.Bold
                    else FontWeight.Normal),
                color = MaterialTheme.colorScheme.onSurface)
        }
        // The star comes before the menu, so the menu button stays at the far right.
        Row(
            modifier = Modifier,
        ) {
            // The place passed on is the one this row was drawn with. The new pinned value is not
            // set here.
            IconButton(onClick = { viewModel.togglePinPlace(place) }) {
                // A pinned place shows a filled star in a fixed colour not taken from the theme.
                // An unpinned place shows the outlined star in onSurfaceVariant.
                Icon(
                    imageVector = if (place.isPinned) Icons.Filled.Star
                        else Icons.Outlined.Star,
                    contentDescription = null,
                    tint = if (place.isPinned) Color(0xFFFFC107)
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                    modifier = Modifier.size(18.dp))
            }
            // The menu icon keeps the default size and tint, unlike the 18 dp star beside it.
            IconButton(onClick = { viewModel.onPlaceMenuClick(place) }) {
                Icon(
                    imageVector = Icons.Filled.MoreVert,
                    contentDescription = null)
            }
        }
    }
}
