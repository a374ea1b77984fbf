/*
 * Checks that HistoricalDataLoader reads the bundled CSV asset into rows in file order, with
 * income amounts coming out negative and expenses positive, and with month and year parsed from
 * each row's date.
 */
package com.example.data

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoricalDataLoaderTest {
    @Test
    fun bundledCsvLoadsWithIncomeNegativeAndExpensesPositive() {
        val rows = HistoricalDataLoader.loadFromAssets(ApplicationProvider.getApplicationContext())
        assertEquals(
            listOf("午餐便當" to 1250.0, "薪水" to -300.0, "悠遊卡儲值" to 500.0),
            rows.map { it.item to it.amount }
        )
        assertEquals(3 to 2024, rows[0].month to rows[0].year)
    }
}
