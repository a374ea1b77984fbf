/*
 * Holds fixed composable lambdas as object properties, so screens can pass the same instance into
 * icon, label and drag-handle slots instead of building a new lambda on each recomposition. Each
 * lambda reads MaterialTheme colours only when it is composed, so tints follow the theme at the
 * call site. dragHandle passes dragHandleBar as the content of a translucent circular Surface.
 * dragHandleBar must stay declared above dragHandle, because object properties initialize top-down
 * and an earlier read would see null.
 */
package com.example.ui.screens.ledger

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.ExpenseRed

// Shared, stateless composable pieces used by the transaction list screens.
internal object ComposableSingletonsTransactionListComponents {

    // Inner bar of the sheet drag handle.
    val dragHandleBar: @Composable () -> Unit = {
        Box(Modifier.size(36.dp, 4.dp))
    }

    // Rounded drag handle shown at the top of a bottom sheet.
    val dragHandle: @Composable () -> Unit = {
        Surface(
            modifier = Modifier.padding(top = 10.dp, bottom = 4.dp),
            shape = CircleShape,
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.25f),
            content = dragHandleBar
        )
    }

    /**
     * An 18dp Close glyph with a muted onSurfaceVariant tint; accessibility services read its
     * description string.
     */
    val closeIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Close,
            contentDescription = "\u95dc\u9589",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }

    /**
     * Same 18dp size as closeIcon, but it uses the Check vector and the primary tint.
     */
    val collapseCurrencyIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Check,
            contentDescription = "\u6536\u5408\u5e63\u5225",
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    /**
     * The Box has no modifier, so it wraps the 13dp icon; Center only takes effect when the parent
     * imposes a larger minimum size.
     */
    val clearDiscountIcon: @Composable () -> Unit = {
        Box(contentAlignment = Alignment.Center) {
            Icon(
                imageVector = Icons.Filled.Close,
                contentDescription = "\u6e05\u9664\u6298\u62b5",
                modifier = Modifier.size(13.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }

    /**
     * A null contentDescription marks this icon as decorative, so accessibility services skip it.
     */
    val locationIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.LocationOn,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }

    // Background revealed behind a row when swiping to delete.
    val deleteSwipeBackground: @Composable () -> Unit = {
        Box(
            modifier = Modifier.padding(horizontal = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            // Unlike the other tints here, ExpenseRed is an imported value rather than one read
            // from MaterialTheme.colorScheme.
            Icon(
                imageVector = Icons.Filled.Delete,
                contentDescription = "\u522a\u9664",
                modifier = Modifier.size(20.dp),
                tint = ExpenseRed
            )
        }
    }

    /**
     * The RowScope receiver means this lambda fits only slots that expect RowScope content, such
     * as a Material3 button's content.
     */
    val saveChangesLabel: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u5132\u5b58\u8b8a\u66f4",
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * At 16dp with half-alpha onSurfaceVariant, this icon is smaller and fainter than the 20dp
     * ExpenseRed one in deleteSwipeBackground.
     */
    val deleteIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Delete,
            contentDescription = "Delete",
            modifier = Modifier.size(16.dp),
            tint = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.5f)
        )
    }
}
