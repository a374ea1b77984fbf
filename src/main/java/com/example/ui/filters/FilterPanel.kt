/*
 * Renders the shared filter controls as a column of sideways-scrolling chip rows and does not hold
 * the filter itself. Every filter change goes out as a copied FilterState through onFilterChange,
 * so the caller must pass the new state back in before any chip shows as selected. Search text
 * works the same way through searchQuery and onSearchChange. The only local state is whether the
 * custom-range dialog is open. The range that dialog starts from is worked out from the current
 * filter and today.
 */
package com.example.ui.filters

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The list order is the chip order. CUSTOM is left out because its chip opens the date dialog
 * instead of applying a preset at once.
 */
private val presetLabels = listOf(
    TimePreset.THIS_MONTH to "本月",
    TimePreset.LAST_MONTH to "上月",
    TimePreset.LAST_3_MONTHS to "近三個月",
    TimePreset.THIS_YEAR to "今年",
    TimePreset.LAST_YEAR to "去年",
    TimePreset.ALL to "全部時間",
)

/**
 * Chip order for the flow-type row. Each enum name also forms the chip's test tag, e.g.
 * type_EXPENSE.
 */
private val typeLabels = listOf(FlowType.ALL to "全部", FlowType.EXPENSE to "支出", FlowType.INCOME to "收入")

/**
 * The shared filter panel: time presets and a custom date range, flow type, tag and category, and
 * an optional search field (shown when [searchQuery] is not null).
 */
@Composable
fun FilterPanel(
    title: String,
    filter: FilterState,
    today: String,
    transactionCount: Int,
    tagOptions: List<FilterTagOption>,
    showTagFilter: Boolean,
    onFilterChange: (FilterState) -> Unit,
    modifier: Modifier = Modifier,
    searchQuery: String? = null,
    onSearchChange: (String) -> Unit = {},
    categories: List<String> = emptyList(),
) {
    // Held with remember so the dialog stays open across recompositions until it is confirmed,
    // reset or dismissed.
    var showDateDialog by remember { mutableStateOf(false) }
    // A pair of start and end date strings, or null. When it is null, both ends of the dialog
    // start on today.
    val range = filter.dateRange(today)

    // A local helper, so that every chip gets the same FilterChip look plus a test tag.
    @Composable
    fun Chip(label: String, selected: Boolean, tag: String, onClick: () -> Unit) {
        FilterChip(selected = selected, onClick = onClick, label = { Text(label) }, modifier = Modifier.testTag(tag))
    }

    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(title, style = MaterialTheme.typography.titleLarge.copy(fontWeight = FontWeight.Bold))
            // The subtitle joins the filter's own label and the caller-supplied transactionCount
            // with a middle dot.
            Text("${filter.label()} · $transactionCount 筆", style = MaterialTheme.typography.labelMedium)
        }
        // Each row has its own scroll state, so long chip rows scroll sideways independently of
        // each other.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            presetLabels.forEach { (preset, label) ->
                Chip(label, filter.timePreset == preset, "preset_${preset.name}") {
                    // Picking a preset changes only timePreset. customStart and customEnd keep
                    // their old values.
                    onFilterChange(filter.copy(timePreset = preset))
                }
            }
            // While CUSTOM is active, this chip shows the filter's label instead of the fixed
            // text. Tapping it only opens the dialog and never changes the filter, so the range
            // can be edited again.
            Chip(if (filter.timePreset == TimePreset.CUSTOM) filter.label() else "自訂區間", filter.timePreset == TimePreset.CUSTOM, "preset_CUSTOM") {
                showDateDialog = true
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            typeLabels.forEach { (type, label) ->
                Chip(label, filter.type == type, "type_${type.name}") { onFilterChange(filter.copy(type = type)) }
            }
            // A chosen category or place shows as a chip; tapping it clears that filter.
            filter.category?.let { category ->
                Chip("$category ✕", true, "category_filter") { onFilterChange(filter.copy(category = null)) }
            }
            filter.place?.let { place ->
                Chip("$place ✕", true, "place_filter") { onFilterChange(filter.copy(place = null)) }
            }
        }
        // The whole row is skipped when the caller hides it or has no tag options, so no empty
        // scroll row is laid out.
        if (showTagFilter && tagOptions.isNotEmpty()) {
            Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                tagOptions.forEach { option ->
                    // Tapping the active tag clears it.
                    Chip("${option.tag} (${option.count})", filter.tag == option.tag, "tag_${option.tag}") {
                        onFilterChange(filter.copy(tag = if (filter.tag == option.tag) null else option.tag))
                    }
                }
            }
        }
        // Only a null searchQuery hides the field; an empty string still shows it. The caller owns
        // the text and must pass each edit back through searchQuery.
        if (searchQuery != null) {
            OutlinedTextField(
                value = searchQuery,
                onValueChange = onSearchChange,
                label = { Text("搜尋") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth().testTag("filter_search")
            )
        }
    }

    // Confirm switches to CUSTOM with the chosen start and end. Reset switches to ALL and blanks
    // both custom dates. Confirm, reset and dismiss each close the dialog.
    if (showDateDialog) {
        DateRangeWheelDialog(
            initialStartDate = range?.first ?: today,
            initialEndDate = range?.second ?: today,
            onDismiss = { showDateDialog = false },
            onConfirm = { start, end ->
                onFilterChange(filter.copy(timePreset = TimePreset.CUSTOM, customStart = start, customEnd = end))
                showDateDialog = false
            },
            onResetToAll = {
                onFilterChange(filter.copy(timePreset = TimePreset.ALL, customStart = "", customEnd = ""))
                showDateDialog = false
            }
        )
    }
}
