/*
 * Renders a single-line place-name field with a horizontally scrolling row of suggestion chips
 * beneath it. Typing and tapping a chip both go through the same onValueChange callback. The field
 * holds no text state of its own, so the caller must store the new text and pass it back as value.
 */
package com.example.ui.screens.quickadd

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.InputChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.model.TransactionEntity

@Composable
internal fun HistoryPlaceInput(
    userId: String,
    transactions: List<TransactionEntity>,
    value: String,
    onValueChange: (String) -> Unit,
) {
    // Computed from the user's transactions and the current text without remember, so it reruns on
    // each recomposition, including after every keystroke.
    val suggestions = historyPlaceSuggestions(transactions, userId, value)
    Column(modifier = Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = value,
            onValueChange = onValueChange,
            placeholder = { Text("必填", fontSize = 12.sp) },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .height(56.dp)
                .testTag("place_input"),
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedBorderColor = MaterialTheme.colorScheme.primary,
                unfocusedBorderColor = MaterialTheme.colorScheme.outlineVariant,
            ),
        )
        // Horizontal scrolling lets the user reach chips that extend past the screen width.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            suggestions.forEach { place ->
                val selected = value.trim().equals(place, ignoreCase = true)
                InputChip(
                    selected = selected,
                    onClick = remember(onValueChange, place) {
                        { onValueChange(place) }
                    },
                    label = {
                        Text(place)
                    },
                    modifier = Modifier.testTag("place_suggestion"),
                )
            }
        }
    }
}
