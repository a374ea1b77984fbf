/*
 * Implements long-press drag-to-reorder for a Compose list through one shared state object and a
 * wrapper for each item. rememberDragReorderState builds the state once and feeds every new
 * displayedItems list into it. DragReorderItem sends each item's drag gestures to the state's
 * startDrag, drag, finishDrag and cancelDrag calls. It reads back whether that item is dragged and
 * how far it should shift, and turns both into translation, scale, shadow and z-order. Callers
 * must apply the passed Modifier to their content, or neither the gestures nor the transforms take
 * effect.
 */
package com.example.ui.components

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.zIndex
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

@Composable
fun <T : Any> rememberDragReorderState(
    displayedItems: List<T>,
    keyOf: (T) -> Any,
    groupKeyOf: (T) -> Any? = { null },
    onReordered: (List<T>) -> Unit,
): DragReorderState<T> {
    val hapticFeedback = LocalHapticFeedback.current
    val density = LocalDensity.current
    val itemSpacingPx = with(density) { 8.dp.toPx() }
    // remember has no keys, so only values from the first composition reach the state; later
    // changes to keyOf, onReordered, density or haptics are not picked up.
    val state = remember {
        DragReorderState(keyOf, groupKeyOf, hapticFeedback, itemSpacingPx, onReordered)
    }
    // Keep the state's working list in sync with what the caller currently displays.
    LaunchedEffect(displayedItems) { state.updateItems(displayedItems) }
    return state
}

@Composable
fun <T : Any> DragReorderItem(
    state: DragReorderState<T>,
    item: T,
    index: Int,
    enabled: Boolean = true,
    content: @Composable (Modifier, isDragged: Boolean) -> Unit,
) {
    val isDragged = state.isDragged(item)
    // Non-dragged items animate toward their offset so they slide aside instead of jumping.
    val neighborOffset by animateFloatAsState(
        targetValue = if (isDragged) 0f else state.neighborOffset(index),
        animationSpec = spring(stiffness = Spring.StiffnessMedium),
        label = "dragReorderNeighbor",
    )
    val elevation by animateDpAsState(
        targetValue = if (isDragged) 10.dp else 0.dp,
        animationSpec = spring(stiffness = Spring.StiffnessMedium),
        label = "dragReorderElevation",
    )
    val scale by animateFloatAsState(
        targetValue = if (isDragged) 1.03f else 1f,
        animationSpec = spring(stiffness = Spring.StiffnessMedium),
        label = "dragReorderScale",
    )
    val dragModifier = if (enabled) {
        Modifier.pointerInput(state, item) {
            detectDragGesturesAfterLongPress(
                onDragStart = { state.startDrag(item, size.height.toFloat()) },
                onDragEnd = { state.finishDrag(item) },
                onDragCancel = { state.cancelDrag(item) },
                onDrag = { change, dragAmount ->
                    change.consume()
                    state.drag(item, dragAmount.y)
                },
            )
        }
    } else Modifier

    content(
        dragModifier
            .zIndex(if (isDragged) 99f else 1f)
            .graphicsLayer {
                // The dragged item follows the pointer; others slide by their animated neighbor offset.
                translationY = if (isDragged) state.dragAbsoluteY else neighborOffset
                scaleX = scale
                scaleY = scale
                shadowElevation = elevation.toPx()
            },
        isDragged,
    )
}
