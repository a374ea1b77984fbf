/*
 * Shows a dialog where the user picks a start and an end date on three scroll wheels (year, month,
 * day) and gets both back as zero-padded "yyyy/MM/dd" strings. DateRangeWheelDialog holds the
 * state for both dates, and a tab flag decides which date the wheels edit. Each WheelColumn
 * reports the row that settles in its middle slot, and the dialog writes that value into the
 * active date. The day is clamped to the month's length through getMaxDays. On confirm, the two
 * strings are put in order before onConfirm receives them.
 */
package com.example.ui.filters

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import java.util.Calendar
import java.util.Locale

/**
 * 日期區間輪盤選擇器。
 */
@Composable
fun DateRangeWheelDialog(
    initialStartDate: String,
    initialEndDate: String,
    onDismiss: () -> Unit,
    onConfirm: (String, String) -> Unit,
    onResetToAll: () -> Unit
) {
    // A parse runs again only when its input string changes, but the mutable states below are
    // remembered without keys, so they keep the user's picks even if the initial strings change
    // later.
    val (initSY, initSM, initSD) = remember(initialStartDate) { parseWheelDate(initialStartDate) }
    val (initEY, initEM, initED) = remember(initialEndDate) { parseWheelDate(initialEndDate) }

    var startYear by remember { mutableStateOf(initSY) }
    var startMonth by remember { mutableStateOf(initSM) }
    var startDay by remember { mutableStateOf(initSD) }
    var endYear by remember { mutableStateOf(initEY) }
    var endMonth by remember { mutableStateOf(initEM) }
    var endDay by remember { mutableStateOf(initED) }
    // 0 means the wheels edit the start date and 1 means the end date; DateTab writes this value
    // and every wheel callback reads it.
    var activeTab by remember { mutableStateOf(0) }

    val years = remember { (2010..2040).toList() }
    val months = remember { (1..12).toList() }
    val currentYear = if (activeTab == 0) startYear else endYear
    val currentMonth = if (activeTab == 0) startMonth else endMonth
    // The maximum is recomputed only when the active year or month changes, and the days list
    // follows it, so the day wheel shrinks or grows with the month.
    val currentMaxDays = remember(currentYear, currentMonth) { getMaxDays(currentYear, currentMonth) }
    val currentDays = remember(currentMaxDays) { (1..currentMaxDays).toList() }
    // The stored day can exceed the active month's length, so it is clamped before it is shown: a
    // stored 31 with 2023/02 selected appears as 28.
    val currentDay = (if (activeTab == 0) startDay else endDay).coerceIn(1, currentMaxDays)

    // The day is clamped here as well, so the tab label and the confirmed string never hold a day
    // such as 02/30; the fixed-width, zero-padded fields also make plain string comparison match
    // date order.
    val startDateStr = String.format(
        Locale.US, "%04d/%02d/%02d",
        startYear, startMonth, startDay.coerceIn(1, getMaxDays(startYear, startMonth))
    )
    val endDateStr = String.format(
        Locale.US, "%04d/%02d/%02d",
        endYear, endMonth, endDay.coerceIn(1, getMaxDays(endYear, endMonth))
    )

    // DateTab is a local composable that reads and writes activeTab from the enclosing scope;
    // tapping it switches which date the wheels bind to.
    @Composable
    fun DateTab(index: Int, label: String, value: String, modifier: Modifier) {
        val selected = activeTab == index
        Surface(
            onClick = { activeTab = index },
            modifier = modifier.testTag("date_tab_$index"),
            shape = RoundedCornerShape(12.dp),
            color = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f),
            border = BorderStroke(
                width = if (selected) 1.5.dp else 1.dp,
                color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant
            )
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 8.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = label,
                    color = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelSmall
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    text = value,
                    color = if (selected) MaterialTheme.colorScheme.onPrimaryContainer else MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodyMedium.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }

    val surfaceColor = MaterialTheme.colorScheme.surface

    AlertDialog(
        onDismissRequest = onDismiss,
        shape = RoundedCornerShape(20.dp),
        containerColor = surfaceColor,
        title = {
            Text(
                text = "選擇資料更新日期",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold)
            )
        },
        text = {
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    DateTab(0, "開始日期", startDateStr, Modifier.weight(1f))
                    DateTab(1, "結束日期", endDateStr, Modifier.weight(1f))
                }
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(16.dp),
                    color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.3f),
                    border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
                ) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 6.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // 切換分頁時重建輪盤，讓捲動位置重新對齊目前分頁的值
                        key(activeTab) {
                            // If the year is not in 2010..2040, indexOf gives -1, and the wheel is
                            // placed at the first year rather than receiving an invalid index.
                            WheelColumn(
                                items = years.map { "${it}年" },
                                selectedIndex = years.indexOf(currentYear).coerceAtLeast(0),
                                onSelectedIndexChanged = { idx ->
                                    val newYear = if (idx in years.indices) years[idx] else currentYear
                                    if (activeTab == 0) {
                                        startYear = newYear
                                        // The stored day is clamped to the new year's month
                                        // length: 2024/02/29 moved to 2023 becomes 2023/02/28.
                                        startDay = startDay.coerceAtMost(getMaxDays(newYear, startMonth))
                                    } else {
                                        endYear = newYear
                                        endDay = endDay.coerceAtMost(getMaxDays(newYear, endMonth))
                                    }
                                },
                                modifier = Modifier.weight(1.3f)
                            )
                            WheelColumn(
                                items = months.map { String.format(Locale.US, "%02d月", it) },
                                selectedIndex = months.indexOf(currentMonth).coerceAtLeast(0),
                                onSelectedIndexChanged = { idx ->
                                    val newMonth = if (idx in months.indices) months[idx] else currentMonth
                                    if (activeTab == 0) {
                                        startMonth = newMonth
                                        // The stored day is clamped to the new month's length:
                                        // 2024/01/31 moved to February becomes 2024/02/29.
                                        startDay = startDay.coerceAtMost(getMaxDays(startYear, newMonth))
                                    } else {
                                        endMonth = newMonth
                                        endDay = endDay.coerceAtMost(getMaxDays(endYear, newMonth))
                                    }
                                },
                                modifier = Modifier.weight(1.0f)
                            )
                            WheelColumn(
                                items = currentDays.map { String.format(Locale.US, "%02d日", it) },
                                selectedIndex = currentDays.indexOf(currentDay).coerceAtLeast(0),
                                onSelectedIndexChanged = { idx ->
                                    val newDay = if (idx in currentDays.indices) currentDays[idx] else currentDay
                                    if (activeTab == 0) startDay = newDay else endDay = newDay
                                },
                                modifier = Modifier.weight(1.0f)
                            )
                        }
                    }
                }
                // This uses the same comparison as the confirm button, so the hint appears exactly
                // when confirming will swap the two dates.
                if (startDateStr > endDateStr) {
                    Text(
                        text = "開始日晚於結束日，確認時將自動為您調整前後順序",
                        color = MaterialTheme.colorScheme.primary,
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    val (start, end) = if (startDateStr <= endDateStr) {
                        // With start 2024/05/01 and end 2024/03/01, onConfirm receives
                        // ("2024/03/01", "2024/05/01").
                        startDateStr to endDateStr
                    } else {
                        endDateStr to startDateStr
                    }
                    onConfirm(start, end)
                },
                modifier = Modifier.testTag("date_confirm"),
                shape = RoundedCornerShape(10.dp)
            ) {
                Text("確認")
            }
        },
        dismissButton = {
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                // Calls onResetToAll directly; the wheel selections are neither used nor changed.
                TextButton(onClick = onResetToAll, modifier = Modifier.testTag("date_all")) {
                    Text("全部")
                }
                TextButton(onClick = onDismiss) {
                    Text("取消", color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
        }
    )
}

/**
 * Builds (year, month, day) from the numeric pieces of a "/"-separated string, dropping pieces
 * that are not numbers. If fewer than three numbers remain, it returns today's date, with the
 * month converted from Calendar's zero-based value to 1..12.
 */
private fun parseWheelDate(value: String): Triple<Int, Int, Int> {
    val parts = value.split("/").mapNotNull { it.toIntOrNull() }
    val now = Calendar.getInstance()
    return if (parts.size >= 3) {
        // Only the first three numbers are used: "2024/3/15/9" gives (2024, 3, 15).
        Triple(parts[0], parts[1], parts[2])
    } else {
        Triple(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
    }
}

/**
 * Returns how many days a 1-based month has in the given year: (2024, 2) gives 29 and (2023, 2)
 * gives 28.
 */
private fun getMaxDays(year: Int, month: Int): Int {
    val c = Calendar.getInstance()
    // Calendar months are zero-based, hence month - 1. Setting day 1 keeps the date inside the
    // target month, so getActualMaximum measures that month and not one the calendar rolled into.
    c.set(year, month - 1, 1)
    return c.getActualMaximum(Calendar.DAY_OF_MONTH)
}

/**
 * 共用元件 WheelColumn 內部透過 LazyColumn + snap fling + 滾動結束時將中央項目作為選取值。
 */
@Composable
fun WheelColumn(
    items: List<String>,
    selectedIndex: Int,
    onSelectedIndexChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
    visibleCount: Int = 3,
    itemHeight: Dp = 42.dp
) {
    // The initial index is clamped into range and is read only when the state is first created,
    // which is why the dialog keys the wheels on activeTab to rebuild them with new positions.
    val listState = rememberLazyListState(
        initialFirstVisibleItemIndex = selectedIndex.coerceIn(0, (items.size - 1).coerceAtLeast(0))
    )
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)
    val scope = rememberCoroutineScope()

    // When the caller changes selectedIndex, the list animates to it, but not during a user
    // scroll, so it does not fight the gesture, and not when the index is out of range.
    LaunchedEffect(selectedIndex) {
        if (!listState.isScrollInProgress && listState.firstVisibleItemIndex != selectedIndex && selectedIndex in items.indices) {
            listState.animateScrollToItem(selectedIndex)
        }
    }

    val isScrolling = listState.isScrollInProgress
    // Runs on the first composition and on every change between scrolling and idle. When the list
    // is idle, the item at firstVisibleItemIndex is the one in the middle slot, and it is reported
    // if it differs from the current selection.
    LaunchedEffect(isScrolling) {
        if (!listState.isScrollInProgress) {
            val centerIndex = listState.firstVisibleItemIndex
            if (centerIndex in items.indices && centerIndex != selectedIndex) {
                onSelectedIndexChanged(centerIndex)
            }
        }
    }

    // With the default 3 rows of 42dp, the wheel is 126dp tall, and the highlight Surface below
    // marks the middle 42dp slot.
    Box(modifier = modifier.height(itemHeight * visibleCount), contentAlignment = Alignment.Center) {
        Surface(
            modifier = Modifier.fillMaxWidth().height(itemHeight).padding(horizontal = 2.dp),
            shape = RoundedCornerShape(8.dp),
            color = MaterialTheme.colorScheme.primaryContainer.copy(alpha = 0.35f),
            border = BorderStroke(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.5f))
        ) {}
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(vertical = itemHeight * ((visibleCount - 1) / 2)),
            reverseLayout = false,
            flingBehavior = flingBehavior
        ) {
            itemsIndexed(items) { index, label ->
                val isCenter = listState.firstVisibleItemIndex == index
                Box(
                    modifier = Modifier
                        .height(itemHeight)
                        .fillMaxWidth()
                        .clickable {
                            // Position is checked again at tap time instead of using isCenter from
                            // composition, so a tap during a scroll acts on where the list is now.
                            val isCurrentlyCenter = listState.firstVisibleItemIndex == index
                            if (isCurrentlyCenter) {
                                // Reports the tapped middle item at once; no scroll happens here,
                                // so the settle effect would not report it.
                                onSelectedIndexChanged(index)
                            } else {
                                // Tapping an off-center row scrolls it to the middle, and the
                                // settle effect then reports it as the selection.
                                scope.launch { listState.animateScrollToItem(index) }
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = label,
                        style = if (isCenter) {
                            MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.ExtraBold, fontSize = MaterialTheme.typography.titleMedium.fontSize * 1.1f)
                        } else {
                            MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Normal)
                        },
                        color = if (isCenter) {
                            MaterialTheme.colorScheme.onPrimaryContainer
                        } else {
                            MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.75f)
                        }
                    )
                }
            }
        }
        // The top and bottom gradients fade from the theme surface color to transparent, dimming
        // the rows above and below the middle slot against the dialog's container, which also uses
        // the surface color.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .height(itemHeight * 0.9f)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            MaterialTheme.colorScheme.surface,
                            Color.Transparent
                        )
                    )
                )
        )
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .height(itemHeight * 0.9f)
                .background(
                    Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            MaterialTheme.colorScheme.surface
                        )
                    )
                )
        )
    }
}
