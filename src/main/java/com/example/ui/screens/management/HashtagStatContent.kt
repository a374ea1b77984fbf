/*
 * Renders one hashtag statistic as a Compose row and reports user actions by writing that stat
 * into one of three caller-owned MutableState holders. Content reads only the stat's tag, count
 * and totalExpense for display. Each action button sets its matching holder to this stat. This
 * class never resets the holders, so clearing them is up to whoever owns them.
 */
package com.example.ui.screens.management

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.example.ui.HashtagStat
import com.example.ui.components.formatCurrency
import com.example.ui.theme.FixExpenseBadge

// One hashtag row: name, usage count badge, total expense and the rename / merge / delete actions.
class HashtagStatContent(
    val stat: HashtagStat, 
    private val tagToRename: MutableState<HashtagStat?> ,
    private val tagToMerge: MutableState<HashtagStat?> ,
    private val tagToDelete: MutableState<HashtagStat?> 
) {

    @Composable
    fun Content() {
        // SpaceBetween pushes the text column to the left edge and the action buttons to the right
        // edge of the full-width row.
        Row(
            modifier = Modifier.fillMaxWidth().padding(12.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Text(stat.tag, color = FixExpenseBadge, style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
                    Spacer(Modifier.width(8.dp))
                    // Clip comes before background so the tinted fill follows the rounded corners.
                    // Padding comes after background so the tint also covers the space around the
                    // count text.
                    Box(Modifier.clip(RoundedCornerShape(6.dp)).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)).padding(horizontal=6.dp, vertical=2.dp), contentAlignment = Alignment.TopStart) {
                        // The usage count is shown with a unit suffix, so a stat with count 3
                        // reads "3 筆".
                        Text("${stat.count} 筆", color = MaterialTheme.colorScheme.onSurface, style = MaterialTheme.typography.labelSmall)
                    }
                }
                Spacer(Modifier.height(4.dp))
                // The total expense line uses the shared formatCurrency helper, so amounts here
                // match the format used elsewhere.
                Text("累計支出: ${formatCurrency(stat.totalExpense)}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }

            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                // 重新命名
                TextButton(onClick = remember(stat) { { tagToRename.value = stat } }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant)) {
                    Text("重新命名 (VIP)", modifier = Modifier.padding(start = 4.dp))
                }
                // 合併標籤
                TextButton(onClick = remember(stat) { { tagToMerge.value = stat } }, colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurfaceVariant)) {
                    Text("合併標籤 (VIP)", modifier = Modifier.padding(start = 4.dp))
                }
                // 刪除全部標籤
                IconButton(onClick = remember(stat) { { tagToDelete.value = stat } }) {
                    // The content description gives the icon-only button a label for screen
                    // readers.
                    Icon(Icons.Filled.Delete, contentDescription = "刪除全部標籤", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }

}
