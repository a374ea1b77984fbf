/*
 * Tracks a drag-to-reorder gesture over a list, keeping its values in Compose state. startDrag
 * records the item's index and slot height. drag moves a clamped offset and steps the target
 * index, and finishDrag moves the item from the start index to the target and reports the new
 * list. neighborOffset lets the other rows slide by one slot to open a gap. Calls are ignored
 * unless they name the item being dragged.
 */
package com.example.ui.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.hapticfeedback.HapticFeedback
import androidx.compose.ui.hapticfeedback.HapticFeedbackType

class DragReorderState<T : Any>(
    val keyOf: (T) -> Any,
    private val groupKeyOf: (T) -> Any?,
    private val haptic: HapticFeedback,
    private val itemSpacingPx: Float,
    private val onReordered: (List<T>) -> Unit
) {
    /**
     * Replaced only by updateItems outside a drag, by resetDrag applying a held list, or by a
     * completed move.
     */
    var items by mutableStateOf<List<T>>(emptyList())
        private set

    var draggedKey by mutableStateOf<Any?>(null)
        private set

    var dragStartIndex by mutableIntStateOf(-1)
        private set

    var currentTargetIndex by mutableIntStateOf(-1)
        private set

    var dragAbsoluteY by mutableFloatStateOf(0f)
        private set

    /**
     * The row height plus spacing for the current drag, set in startDrag and used as the unit for
     * all offsets and thresholds.
     */
    private var activeSlotHeight = 0f

    // The latest list that arrived during a drag, applied when the drag ends; a move then builds on
    // the list it was dragged in.
    private var pendingItems: List<T>? = null

    /**
     * The match is by key, so it still holds after the list instance is replaced.
     */
    fun isDragged(item: T): Boolean = draggedKey != null && draggedKey == keyOf(item)

    fun updateItems(newItems: List<T>) {
        // Updates are held while a drag is active, so dragStartIndex keeps pointing at the same
        // item.
        if (draggedKey == null) items = newItems else pendingItems = newItems
    }

    /**
     * Example: dragging index 1 to target 3 gives rows 2 and 3 minus one slot, so they shift up
     * into the vacated space. Rows outside the start-to-target range stay at 0.
     */
    fun neighborOffset(index: Int): Float {
        if (draggedKey == null || dragStartIndex == -1 || currentTargetIndex == -1) return 0f

        return when {
            dragStartIndex < currentTargetIndex && index in (dragStartIndex + 1)..currentTargetIndex -> -activeSlotHeight
            dragStartIndex > currentTargetIndex && index in currentTargetIndex..<dragStartIndex -> activeSlotHeight
            else -> 0f
        }
    }

    fun startDrag(item: T, measuredHeightPx: Float) {
        if (draggedKey != null) return
        val index = items.indexOfFirst { keyOf(it) == keyOf(item) }
        if (index == -1) return

        // The floor of 1 px keeps the slot nonzero, so the clamps and thresholds in drag stay
        // apart even for an unmeasured row.
        activeSlotHeight = (measuredHeightPx + itemSpacingPx).coerceAtLeast(1f)
        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
        dragStartIndex = index
        currentTargetIndex = index
        draggedKey = keyOf(item)
        dragAbsoluteY = 0f
    }

    fun drag(item: T, deltaY: Float) {
        // Deltas for any other item, or arriving after the drag ended, are ignored.
        if (draggedKey != keyOf(item)) return
        val start = dragStartIndex
        if (start == -1) return

        // Dragging is limited to the run of neighbouring items sharing the dragged item's group key.
        val group = groupKeyOf(items[start])
        var groupStart = start
        var groupEnd = start
        while (groupStart > 0 && groupKeyOf(items[groupStart - 1]) == group) groupStart--
        while (groupEnd < items.lastIndex && groupKeyOf(items[groupEnd + 1]) == group) groupEnd++

        val slot = activeSlotHeight.coerceAtLeast(1f)
        // The offset may overshoot the group's first and last rows by 35% of a slot. Example:
        // start 2, group 1..4, slot 100 gives a range of -135 to 235.
        val minOffset = (groupStart - start) * slot - slot * 0.35f
        val maxOffset = (groupEnd - start) * slot + slot * 0.35f
        dragAbsoluteY = (dragAbsoluteY + deltaY).coerceIn(minOffset, maxOffset)

        var target = currentTargetIndex
        val upThreshold = 0.65f
        val downThreshold = 0.65f
        // The target moves once the offset passes 65% of a slot beyond it. Example: start 2, slot
        // 100, offset 70 gives 70 >= 65, so the target becomes 3, and 70 < 165 stops it there.
        while (target < groupEnd && dragAbsoluteY >= (target - start + upThreshold) * slot) target++
        while (target > groupStart && dragAbsoluteY <= (target - start - downThreshold) * slot) target--
        if (target != currentTargetIndex) {
            currentTargetIndex = target
            haptic.performHapticFeedback(HapticFeedbackType.TextHandleMove)
        }
    }

    /**
     * Start, target and list are captured before resetDrag clears them. The move therefore uses
     * the list the drag began on and then overrides any held update.
     */
    fun finishDrag(item: T) {
        if (draggedKey != keyOf(item)) return
        val start = dragStartIndex
        val target = currentTargetIndex
        val dragged = items
        resetDrag()
        if (start != -1 && target != -1 && start != target) {
            val newList = dragged.toMutableList()
            val moved = newList.removeAt(start)
            newList.add(target, moved)
            items = newList
            onReordered(newList)
        }
    }

    /**
     * Ends the drag without moving anything, though a held list update is still applied.
     */
    fun cancelDrag(item: T) {
        if (draggedKey != keyOf(item)) return
        resetDrag()
    }

    private fun resetDrag() {
        draggedKey = null
        dragAbsoluteY = 0f
        dragStartIndex = -1
        currentTargetIndex = -1
        pendingItems?.let { items = it }
        pendingItems = null
    }
}
