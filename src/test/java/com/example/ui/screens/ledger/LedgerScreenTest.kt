/*
 * Exercises the ledger tab through Compose UI tests built on AppUiTestBase, which supplies the
 * database, launch, insert and the wait helpers used here. Before each test, six guest rows go
 * straight into the database, and their ids are kept by item name so rows and controls can be
 * found by test tags such as ledger_row_ followed by the id. Five of the rows fall on the first
 * two days of today's month and one from 2000 stays out of the period. Tests tap, type and drag in
 * the UI, then check either the rendered text or the stored row read through the DAO.
 */
package com.example.ui.screens.ledger

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import com.example.AppUiTestBase
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** The ledger tab as a guest uses it, from MainActivity, with the stand-ins running. */
class LedgerScreenTest : AppUiTestBase() {
    /**
     * take(8) keeps today's "yyyy/MM/" prefix, so these are the 1st and 2nd of today's month,
     * which have come on any day the test runs.
     */
    private val day1 = today.take(8) + "01"
    private val day2 = today.take(8) + "02"
    /**
     * Item name to database id, filled in addRows and extended by the advance test.
     */
    private val ids = mutableMapOf<String, Long>()

    @Before
    fun addRows() {
        // Timestamps 3 and 2 put breakfast above lunch on day 1, the newer one first; the salary
        // is stored as -3000 because income rows carry negative amounts.
        listOf(
            row("早餐", 80.0, day1, place = "早餐店", ts = 3), row("午餐", 120.0, day1, hashtag = "#午餐", ts = 2),
            row("捷運", 50.0, day2, category = "交通", place = "台北車站"), row("晚餐", 200.0, day2),
            row("薪水", -3000.0, day2, category = "Income", place = "公司"), row("去年晚餐", 999.0, "2000/01/05"),
        ).forEach { ids[it.item] = insert(it).single() }
    }

    /**
     * Wraps the base tx builder with place, hashtag, timestamp and advance fields; advanceStatus
     * is PENDING only for an advance.
     */
    private fun row(
        item: String, amount: Double, date: String, category: String = "餐飲", place: String = "全聯",
        hashtag: String = "", ts: Long = 1, isAdvance: Boolean = false,
    ) = tx(item, amount, category, date = date).copy(
        place = place, hashtag = hashtag, timestamp = ts, isAdvance = isAdvance,
        advanceStatus = if (isAdvance) "PENDING" else "",
    )

    /**
     * Reads the stored row by id, which gives null once the row is deleted, to check what the UI
     * wrote.
     */
    private fun stored(item: String) = runBlocking { db.transactionDao().getById(ids.getValue(item)) }

    /**
     * Starts the activity, switches to the ledger tab and waits for a known row; it returns the
     * launch result so a test can close it.
     */
    private fun openLedger() = launch().also {
        compose.onNodeWithTag("nav_ledger").performClick()
        waitText("早餐")
    }

    private fun open(item: String) = compose.onNodeWithText(item).performClick()

    /**
     * Top edges in root coordinates; a list already in ascending order means the items are drawn
     * in that order from the top.
     */
    private fun rowTops(vararg items: String) =
        items.map { compose.onNodeWithTag("ledger_row_${ids.getValue(it)}").fetchSemanticsNode().boundsInRoot.top }

    @Test
    fun rowsAreGroupedByDayWithTheDaysAmounts() {
        openLedger()
        // Day 1 spends 80 + 120 = 200; day 2 spends 50 + 200 = 250 and earns the -3000 row, which
        // is shown as 3,000.
        compose.onNodeWithTag("ledger_day_total_$day1").assertTextEquals("支出 \$200")
        compose.onNodeWithTag("ledger_day_total_$day2").assertTextEquals("支出 \$250 · 收入 \$3,000")
        compose.onNodeWithText("+\$3,000").assertExists()
        // One date header per day, and the row from another period stays out.
        assertEquals(1, compose.onAllNodes(hasText(day1)).fetchSemanticsNodes().size)
        compose.onNodeWithText("去年晚餐").assertDoesNotExist()
    }

    @Test
    fun eachSortOrderReordersTheRowsAndPersists() {
        // Breakfast (80) and lunch (120) share day 1 with timestamps 3 and 2, and the metro ride
        // (50) is on day 2. Date order therefore puts the metro ride at one end and breaks the
        // day-1 tie by timestamp, while amount order follows 50, 80, 120.
        val expected = mapOf(
            "DATE_DESC" to listOf("捷運", "早餐", "午餐"),
            "DATE_ASC" to listOf("午餐", "早餐", "捷運"),
            "AMOUNT_DESC" to listOf("午餐", "早餐", "捷運"),
            "AMOUNT_ASC" to listOf("捷運", "早餐", "午餐"),
        )
        fun assertOrder(order: String) = rowTops(*expected.getValue(order).toTypedArray()).let { assertEquals(order, it.sorted(), it) }
        val first = openLedger()
        // The loop ends on AMOUNT_ASC, which is the order checked after the restart.
        for (order in listOf("DATE_ASC", "AMOUNT_DESC", "DATE_DESC", "AMOUNT_ASC")) {
            compose.onNodeWithTag("ledger_sort_trigger").performClick()
            compose.onNodeWithTag("ledger_sort_option_$order").performClick()
            compose.waitForIdle()
            assertOrder(order)
        }
        // A restart keeps the chosen order.
        first.close()
        openLedger()
        // The trigger's label shows the restored choice.
        compose.onNodeWithText("金額（小到大）").assertExists()
        assertOrder("AMOUNT_ASC")
    }

    @Test
    fun searchNarrowsRowsAndTheNoteCountsMatches() {
        openLedger()
        // Five rows are in the period; the row from 2000 is not counted.
        compose.onNodeWithTag("ledger_count_note").assertTextEquals("共 5 筆")
        // "餐" appears in three of the five items, giving 3 / 5.
        compose.onNodeWithTag("filter_search").performTextInput("餐")
        waitText("搜尋結果")
        compose.onNodeWithTag("ledger_search_note").assertTextEquals("搜尋結果：3 / 5 筆")
        compose.onNodeWithText("捷運").assertDoesNotExist()
        // No match: the empty state shows.
        compose.onNodeWithTag("filter_search").performTextInput("xyz")
        compose.onNodeWithTag("ledger_search_note").assertTextEquals("搜尋結果：0 / 5 筆")
        compose.onNodeWithTag("ledger_empty").assertExists()
    }

    @Test
    fun editsPlainAndForeignCurrencyAmountsAndRefusesAnIncompleteEntry() {
        // A JPY rate of 0.2 is published for day 1, the breakfast row's date.
        postFxRate("JPY", day1.replace('/', '-'), 0.2)
        openLedger()
        open("午餐")
        compose.onNodeWithTag("edit_amount").performTextClearance()
        // An empty amount blocks the save and shows an error.
        compose.onNodeWithTag("edit_save").performClick()
        compose.onNodeWithTag("edit_error").assertTextEquals("請輸入金額與匯率")
        compose.onNodeWithTag("edit_amount").performTextInput("150")
        compose.onNodeWithTag("edit_save").performClick()
        waitFor { stored("午餐")!!.amount == 150.0 }
        // The true argument reads the unmerged semantics tree to reach the amount node inside the
        // row.
        compose.onNode(hasTestTag("ledger_amount_${ids.getValue("午餐")}"), true).assertTextEquals("\$150")

        // A foreign currency looks its rate up for the entry's date; EUR has none, so no save.
        open("早餐")
        compose.onNodeWithTag("edit_currency").performClick()
        compose.onNodeWithText("EUR").performClick()
        // EUR has no rate, so the save fails and the stored 80 stays.
        compose.onNodeWithTag("edit_save").performClick()
        compose.onNodeWithTag("edit_error").assertExists()
        assertEquals(80.0, stored("早餐")!!.amount, 0.0)
        compose.onNodeWithText("JPY").performClick()
        // 0.2000 appears once the rate for day 1 has been loaded.
        waitFor { compose.onAllNodes(hasText("0.2000")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("edit_amount").performTextClearance()
        compose.onNodeWithTag("edit_amount").performTextInput("1000")
        compose.onNodeWithTag("edit_save").performClick()
        waitFor { stored("早餐")!!.origCurrency == "JPY" }
        val saved = stored("早餐")!!
        // 1000 JPY at 0.2 is stored as 200, with the original amount and the rate kept alongside.
        assertEquals(listOf(200.0, 1000.0, 0.2), listOf(saved.amount, saved.origAmount, saved.fxRate))
        // The row must show the saved entry before it is reopened (the list refreshes from its flow).
        waitFor { runCatching { compose.onNode(hasTestTag("ledger_amount_${ids.getValue("早餐")}"), true).assertTextEquals("\$200") }.isSuccess }

        // Reopened, the row shows its original amount and, saved unchanged, keeps its values.
        open("早餐")
        // The field holds the original 1000, not the converted 200.
        compose.onNodeWithTag("edit_amount").assertTextContains("1000")
        compose.onNodeWithTag("edit_save").performClick()
        compose.waitForIdle()
        // isSynced is set aside in the comparison; every other field has to be unchanged.
        assertEquals(saved.copy(isSynced = false), stored("早餐")!!.copy(isSynced = false))
    }

    @Test
    fun deleteAsksFirstCancelKeepsConfirmRemoves() {
        openLedger()
        // The first tap opens a confirmation, and cancelling it leaves the row.
        compose.onNodeWithTag("ledger_delete_${ids.getValue("捷運")}").performClick()
        compose.onNodeWithText("取消").performClick()
        compose.onNodeWithText("捷運").assertExists()
        compose.onNodeWithTag("ledger_delete_${ids.getValue("捷運")}").performClick()
        compose.onNodeWithText("刪除").performClick()
        // Confirming removes the row both from the list and from the database.
        waitFor { gone("捷運") }
        assertNull(stored("捷運"))
    }

    @Test
    fun settlingAnAdvanceAndEditingTheSettlementUpdateItsStatus() {
        // Added after addRows, so its id is recorded here for rowTops and stored.
        val advanceId = insert(row("代墊電影票", 1000.0, day2, isAdvance = true)).single()
        ids["代墊電影票"] = advanceId
        openLedger()
        // An unpaid 1000 advance shows its full amount as outstanding.
        compose.onNode(hasTestTag("ledger_advance_$advanceId"), true).assertTextEquals("代墊未收回 \$1,000")
        open("代墊電影票")
        compose.onNodeWithText("登記收款").performClick()
        // Zero is no repayment: the dialog will not save it.
        compose.onNodeWithTag("settlement_amount").performTextClearance()
        compose.onNodeWithTag("settlement_amount").performTextInput("0")
        compose.onNodeWithText("儲存").assertIsNotEnabled()
        compose.onNodeWithTag("settlement_amount").performTextClearance()
        // 400 of 1000 leaves 600 outstanding.
        compose.onNodeWithTag("settlement_amount").performTextInput("400")
        compose.onNodeWithText("儲存").performClick()
        waitFor {
            compose.onAllNodes(hasText("代墊未收回 \$600")).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag("edit_advance_outstanding").assertTextEquals("代墊未收回 \$600")
        compose.onNodeWithContentDescription("關閉").performClick()
        // The settlement row is reopened by its text and raised to 1000, which covers the advance
        // in full.
        compose.onNodeWithText("收回 \$400", substring = true).performClick()
        compose.onNodeWithTag("settlement_amount").performTextClearance()
        compose.onNodeWithTag("settlement_amount").performTextInput("1000")
        compose.onNodeWithText("儲存").performClick()
        waitFor {
            compose.onAllNodes(hasText("代墊已收回")).fetchSemanticsNodes().isNotEmpty()
        }
        // The status is recomputed right after the settlement row is stored.
        waitFor { stored("代墊電影票")!!.advanceStatus == "SETTLED" }
    }

    @Test
    fun draggingARowWithinItsDayPersistsTheNewOrder() {
        openLedger()
        rowTops("早餐", "午餐").let { assertEquals(it.sorted(), it) }
        // Holding for a second before moving starts the drag; ten steps of a fifth of the row
        // height move it two row heights down, past lunch.
        compose.onNodeWithTag("ledger_row_${ids.getValue("早餐")}").performTouchInput {
            down(center)
            advanceEventTime(1_000)
            repeat(10) { moveBy(Offset(0f, height * 0.2f)) }
            up()
        }
        // The drop changes the timestamps so that lunch, now stamped later, sorts above breakfast.
        waitFor { stored("午餐")!!.timestamp > stored("早餐")!!.timestamp }
        compose.waitForIdle()
        rowTops("午餐", "早餐").let { assertEquals(it.sorted(), it) }
    }

    @Test
    fun tappingACategoryPlaceOrHashtagFiltersByIt() {
        openLedger()
        // Breakfast's category 餐飲 hides the metro ride in 交通 and the salary in Income.
        compose.onNodeWithTag("ledger_category_${ids.getValue("早餐")}").performClick()
        waitFor { gone("捷運") }
        compose.onNodeWithText("薪水").assertDoesNotExist()
        // Lunch's place 全聯 is added on top of the category filter, hiding breakfast at 早餐店 but
        // keeping dinner.
        compose.onNodeWithTag("ledger_place_${ids.getValue("午餐")}").performClick()
        waitFor { gone("早餐") }
        compose.onNodeWithText("晚餐").assertExists()
        // Lunch's #午餐 narrows further, leaving lunch alone.
        compose.onNodeWithTag("ledger_hashtag_${ids.getValue("午餐")}").performClick()
        waitFor { gone("晚餐") }
        compose.onNodeWithText("午餐").assertExists()
    }

    @Test
    fun aPlaceFilterShowsAsAChipWhoseTapClearsIt() {
        openLedger()
        compose.onNodeWithTag("ledger_place_${ids.getValue("早餐")}").performClick()
        waitFor { gone("晚餐") }
        // The chip shows the place with a clear mark; tapping it removes the filter and brings
        // dinner back.
        compose.onNodeWithTag("place_filter").assertTextEquals("早餐店 ✕").performClick()
        waitText("晚餐")
        compose.onNodeWithTag("place_filter").assertDoesNotExist()
    }
}
