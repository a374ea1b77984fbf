/*
 * Draws the expanded details of one transaction as a column. The first row shows the category,
 * with the hashtag appended when present, and a tinted surface at the opposite end. The note
 * follows only when it has text. The transaction is only read, and the one write is tapping the
 * surface, which stores this transaction in the shared editState.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.example.data.model.TransactionEntity

private class TransactionDetailContent(
    private val transaction: TransactionEntity,
    private val editState: MutableState<TransactionEntity?>
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // SpaceBetween over the full width pushes the label to the start and the surface to
            // the end.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Blank hashtags, meaning empty or whitespace only, are dropped: category "Food"
                // with hashtag "lunch" shows "Food · lunch", while with hashtag " " it shows just
                // "Food".
                val category = transaction.category + if (transaction.hashtag.isNotBlank()) {
                    " · " + transaction.hashtag
                } else {
                    ""
                }
                Text(
                    category,
                    style = MaterialTheme.typography.bodySmall.copy(fontWeight = FontWeight.Medium),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                // The surface is primary at 12% alpha, and a click sets editState to this
                // transaction, replacing whatever was there before.
                Surface(
                    color = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                    shape = RoundedCornerShape(8.dp),
                    onClick = { editState.value = transaction }
                ) {
                }
            }
            // A blank note emits no Text, so spacedBy adds no extra 6 dp gap under the row.
            if (transaction.note.isNotBlank()) {
                Text(
                    transaction.note,
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
