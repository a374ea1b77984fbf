/*
 * Wraps one place row in a rounded surface whose look follows a drag flag from the caller. The
 * caller's drag gesture arrives as a modifier that is only extended to full width, and the place
 * and view model pass straight through to PlaceRowContent.
 */
package com.example.ui.screens.management

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.example.data.model.PlaceEntity
import com.example.ui.MainViewModel

// Draggable card surface for a place; highlighted while it is being dragged.
@Composable
internal fun PlaceCardContent(
    place: PlaceEntity,
    viewModel: MainViewModel,
    dragModifier: Modifier,
    isDragging: Boolean,
) {
    // While dragging, the fill becomes surfaceVariant and the border changes from 1 dp
    // outlineVariant at 0.4 alpha to 2 dp primary.
    Surface(
        modifier = dragModifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = if (isDragging) MaterialTheme.colorScheme.surfaceVariant
            else MaterialTheme.colorScheme.surface,
        border = BorderStroke(if (isDragging) 2.dp else 1.dp, if (isDragging) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.4f)),
    ) {
        PlaceRowContent(place, viewModel)
    }
}
