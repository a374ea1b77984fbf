/*
 * Decides what a tap on a transaction does. Advances, discounted transactions, and anything shown
 * under the ADVANCES or DISCOUNT detail go to editState. Every other transaction toggles its id in
 * selectedIdState: tapping the already selected id 5 clears it to null, and tapping id 7 replaces
 * it.
 */
package com.example.ui.screens.dashboard

import androidx.compose.runtime.MutableState
import com.example.data.model.TransactionEntity

private class TransactionTapHandler(
    private val transaction: TransactionEntity,
    private val kind: OverviewDetail,
    private val editState: MutableState<TransactionEntity?>,
    private val selectedIdState: MutableState<Long?>
) : () -> Unit {
    override fun invoke() {
        when {
            // Any one of these four conditions routes the tap to editing, so such a transaction
            // never changes the selection.
            transaction.isAdvance ||
                kind == OverviewDetail.ADVANCES ||
                kind == OverviewDetail.DISCOUNT ||
                transaction.discountAmount > 0.0 -> editState.value = transaction
            else -> selectedIdState.value =
                if (selectedIdState.value == transaction.id) null else transaction.id
        }
    }
}
