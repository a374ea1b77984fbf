/*
 * Keeps the exchange-rate row's Compose state in one observable holder, so that reads during
 * composition recompose when a field changes. resetRate clears the fetched rate fields, and the
 * companion Saver keeps only two fields across saved-state restore.
 */
package com.example.ui.screens.quickadd

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.setValue
import com.example.data.repository.FxRateKind
import java.time.LocalDate

/** 匯率列狀態 holder；Saver 只保存幣別與匯率列是否顯示。 */
class QuickAddFxState {
    var currency by mutableStateOf("TWD")
    var rowVisible by mutableStateOf(false)
    var rate by mutableStateOf<Double?>(null)
    var usedDate by mutableStateOf<LocalDate?>(null)
    var kind by mutableStateOf<FxRateKind?>(null)
    var manual by mutableStateOf(false)
    var loading by mutableStateOf(false)
    var editing by mutableStateOf(false)
    var rateText by mutableStateOf("")
    var refreshKey by mutableIntStateOf(0) // 手動刷新匯率代次

    /**
     * Leaves currency, rowVisible, loading, rateText and refreshKey untouched, so the row keeps
     * its currency and visibility while the rate itself is cleared.
     */
    fun resetRate() {
        rate = null; usedDate = null; kind = null; manual = false; editing = false
    }

    companion object {
        /**
         * Saves the list [currency, rowVisible] and restores it by position, so the index order
         * must match in save and restore; every other field comes back at its default.
         */
        val Saver: androidx.compose.runtime.saveable.Saver<QuickAddFxState, Any> = listSaver(
            save = { listOf(it.currency, it.rowVisible) },
            restore = { QuickAddFxState().apply { currency = it[0] as String; rowVisible = it[1] as Boolean } }
        )
    }
}
