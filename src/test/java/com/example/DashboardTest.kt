/*
 * Tests the dashboard by driving the app's UI. Most tests insert a fixed set of rows through
 * `seedMonth()` before launch. Each test then checks summary cards, the filter panel and its
 * persistence across a relaunch, category filtering from the list and the donut, and the yearly
 * chart. Later tests cover editing and deleting from the top-expense list, settling advances,
 * hiding cards in edit mode, syncing unsynced rows after sign-in, and opening the ledger.
 * Assertions wait on on-screen text or tags, or read view-model state and the DAO directly.
 */
package com.example

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.test.espresso.Espresso
import com.example.stubs.GoogleSignInStandIn
import com.example.ui.filters.FilterState
import com.example.ui.filters.TimePreset
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DashboardTest : AppUiTestBase() {
    /**
     * Day 1 of the previous month is valid in every month and lies outside the current-month
     * default filter.
     */
    private val lastMonth = java.time.LocalDate.now().minusMonths(1).withDayOfMonth(1)
        .format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd"))

    /** This month: lunch 100 (discount 20, #午餐), fixed rent 300, salary 1000, an advance of 200 with 50 back; last month 999. */
    private fun seedMonth(): Map<String, Long> {
        // The advance is built before the insert so the settlement row can carry its uuid as the
        // link.
        val advance = tx("代墊餐費", 200.0).copy(isAdvance = true, advanceStatus = "PENDING")
        val ids = insert(
            tx("午餐", 100.0).copy(discountAmount = 20.0, hashtag = "#午餐"),
            tx("房租", 300.0, "Living").copy(hashtag = "#Fix Expense"),
            tx("薪水", 1000.0, "收入"),
            advance,
            tx("收回", 50.0).copy(linkedAdvanceUuid = advance.uuid),
            tx("舊帳", 999.0, date = lastMonth).copy(hashtag = "#旅行"),
        )
        // The indices follow the order of the rows in `insert`.
        return mapOf("lunch" to ids[0], "rent" to ids[1], "advance" to ids[3], "settlement" to ids[4])
    }

    /**
     * Requires a single node carrying both the tag and the text, so a figure shown on another card
     * does not count.
     */
    private fun card(tag: String, text: String) = waitFor { compose.onAllNodes(hasTestTag(tag) and hasText(text)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Scrolls first because the target may sit below the visible part of the dashboard.
     */
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()

    /**
     * Expected figures: advance 200 − 50 returned = 150; total 100 + 300 + 150 = 550; balance 1000
     * − 550 = 450; savings rate 450 / 1000 = 45.0%. Last month's 999 is excluded.
     */
    @Test fun cardsShowTheFilteredPeriodsSums() {
        seedMonth()
        launch()
        card("card_DAILY", "$100")
        card("card_FIXED", "$300")
        card("card_ADVANCE", "$150")
        card("card_DISCOUNT", "$20")
        card("card_TOTAL", "$550")
        card("card_INCOME", "$1,000")
        card("card_BALANCE", "$450")
        card("card_BALANCE", "儲蓄率 45.0%")
    }

    @Test fun filterPanelPresetsDateRangeTypeAndTagAreKeptAcrossRestarts() {
        seedMonth()
        val vm = launch().viewModel()
        // Five seeded rows are dated this month, but the header is expected to show 4.
        waitText("本月 · 4 筆")
        tap("preset_LAST_MONTH")
        waitText("上月 · 1 筆")
        tap("tag_#旅行")
        // The tag is checked in view-model state rather than on screen.
        waitFor { vm.filterState.value.tag == "#旅行" }
        tap("type_INCOME")
        waitText("收入類別分佈")
        tap("preset_CUSTOM")
        waitText("選擇資料更新日期")
        // Confirming without changes keeps the range the dialog opened with.
        compose.onNodeWithTag("date_confirm").performClick()
        // The dialog opens on the active range, last month's.
        val (start, end) = FilterState(TimePreset.LAST_MONTH).dateRange(today)!!
        waitText("$start ~ $end")
        // After a relaunch, the custom range, the income type and the tag must all be restored.
        closeApp()
        val again = launch().viewModel()
        waitText("$start ~ $end")
        waitText("收入類別分佈")
        assertEquals(TimePreset.CUSTOM, again.filterState.value.timePreset)
        assertEquals("#旅行", again.filterState.value.tag)
    }

    /**
     * With Food selected the total drops to 550 − 300 rent = 250, since the lunch and advance rows
     * are Food.
     */
    @Test fun categoryChartTapTogglesTheCategoryFilter() {
        seedMonth()
        launch()
        waitTag("category_row_Food")
        tap("category_row_Food")
        waitText("Food ✕")
        card("card_TOTAL", "$250")
        tap("category_row_Food")
        waitFor { gone("Food ✕") }
        card("card_TOTAL", "$550")
        // A tap at the top of the ring hits the first (largest) slice, Living.
        compose.onNodeWithTag("category_donut").performScrollTo().performTouchInput { click(Offset(width / 2f, height * 0.1f)) }
        waitText("Living ✕")
        // A second tap at the same point clears the slice filter again.
        compose.onNodeWithTag("category_donut").performTouchInput { click(Offset(width / 2f, height * 0.1f)) }
        waitFor { gone("Living ✕") }
    }

    /**
     * The current month's bar shows this month's 550; `year_prev` moves the overview back one
     * year.
     */
    @Test fun fullYearChartPicksMonthsAndYears() {
        seedMonth()
        launch()
        tap("year_bar_$month")
        waitText("${month}月 支出 $550")
        tap("year_prev")
        waitText("${year - 1}年 全年度總覽")
    }

    @Test fun topExpenseOpensTheTransactionToEditOrDelete() {
        val lunch = seedMonth().getValue("lunch")
        launch()
        tap("top_row_$lunch")
        waitText("編輯交易")
        compose.onNodeWithTag("edit_item").performTextReplacement("晚餐")
        compose.onNodeWithTag("edit_save").performScrollTo().performClick()
        // Polls the DAO until the edit is saved, since the write is asynchronous.
        waitFor { runBlocking { db.transactionDao().getTransactionsListByUser("local_guest").any { it.id == lunch && it.item == "晚餐" } } }
        tap("top_row_$lunch")
        waitText("編輯交易")
        compose.onNodeWithText("刪除").performScrollTo().performClick()
        waitText("確認刪除")
        // The first delete tap opened the confirmation; this tap confirms it.
        compose.onNodeWithText("刪除").performClick()
        waitFor { runBlocking { db.transactionDao().getTransactionsListByUser("local_guest").none { it.id == lunch } } }
    }

    /**
     * The seeded advance has 200 − 50 = 150 outstanding. A new 100 payment leaves 50, and editing
     * the seeded 50 record down to 20 leaves 200 − 100 − 20 = 80.
     */
    @Test fun cardDetailSheetsAndAdvancesSettleAndEditSettlement() {
        val ids = seedMonth()
        launch()
        tap("card_FIXED")
        waitText("固定支出明細")
        waitTag("detail_row_${ids["rent"]}")
        Espresso.pressBack()
        waitFor { gone("固定支出明細") }
        tap("top_row_${ids["advance"]}")
        waitText("代墊未收回 $150")
        compose.onNodeWithText("登記收款").performScrollTo().performClick()
        compose.onNodeWithTag("settlement_amount").performTextReplacement("100")
        compose.onNodeWithText("儲存").performClick()
        waitText("代墊未收回 $50")
        // The seeded settlement is dated today, so it is listed under today's date.
        compose.onNodeWithText("$today 收回 $50").performScrollTo().performClick()
        waitText("編輯收款紀錄")
        compose.onNodeWithTag("settlement_amount").performTextReplacement("20")
        compose.onNodeWithText("儲存").performClick()
        waitText("代墊未收回 $80")
        assertEquals(20.0, runBlocking { db.transactionDao().getTransactionsListByUser("local_guest").first { it.id == ids["settlement"] }.amount }, 0.0)
    }

    /**
     * A long press enters edit mode, where `widget_remove_4` and `widget_restore_4` act on the
     * total-expense card, checked through `dashboardShowTotalExpense`.
     */
    @Test fun editModeHidesAndRestoresCardsAndKeepsThem_allHiddenShowsTheEmptyState() {
        val vm = launch().viewModel()
        compose.onNodeWithTag("card_TOTAL").performScrollTo().performTouchInput { longClick() }
        tap("widget_remove_4")
        waitText("已隱藏的卡片")
        assertFalse(vm.uiPreferences.value.dashboardShowTotalExpense)
        tap("widget_restore_4")
        waitFor { vm.uiPreferences.value.dashboardShowTotalExpense }
        tap("widget_remove_4")
        compose.onNodeWithText("完成").performClick()
        waitFor { gone("已隱藏的卡片") }
        // The hidden card must stay hidden after a relaunch.
        closeApp()
        val again = launch().viewModel()
        waitText("財務分析")
        assertFalse(again.uiPreferences.value.dashboardShowTotalExpense)
        assertTrue(compose.onAllNodes(hasTestTag("card_TOTAL")).fetchSemanticsNodes().isEmpty())
        // With every remaining widget flag off, the dashboard shows its empty state.
        again.setUiPreference {
            it.copy(dashboardShowDailyExpense = false, dashboardShowFixedExpense = false, dashboardShowAdvanceExpense = false,
                dashboardShowDiscountExpense = false, dashboardShowIncomeCard = false, dashboardShowBalanceCard = false,
                dashboardShowCategoryChart = false, dashboardShowFullYearOverview = false, dashboardShowTopExpenses = false)
        }
        waitText("客製你的專屬儀表板")
    }

    @Test fun signedInUserSeesTheUnsyncedCountAndSyncsNow() {
        GoogleSignInStandIn.account = "amy@mail.example"
        val vm = launch().viewModel()
        var signedIn = false
        vm.signInWithGoogle(context) { ok, _, _ -> signedIn = ok }
        // Waits for any sync after sign-in to finish, so the row inserted next is the only
        // unsynced one.
        waitFor { signedIn && !vm.isSyncing.value }
        val uid = vm.currentUser.value.id
        // Inserted straight through the DAO under the signed-in user's id, so the banner counts
        // exactly one unsynced row.
        insert(tx("咖啡", 80.0, userId = uid))
        waitText("1 筆記帳尚未上傳雲端")
        compose.onNodeWithText("立即同步").performClick()
        waitFor { gone("尚未上傳雲端") }
        assertTrue(runBlocking { db.transactionDao().getTransactionsListByUser(uid).all { it.isSynced } })
    }

    /**
     * Both the view-details link and a row's hashtag must switch to the ledger; the hashtag also
     * sets the tag filter.
     */
    @Test fun viewDetailsOrARowsHashtagOpensTheLedger() {
        seedMonth()
        val vm = launch().viewModel()
        compose.onNodeWithText("查看明細", substring = true).performScrollTo().performClick()
        waitTag("ledger_toolbar")
        compose.onNodeWithTag("nav_dashboard").performClick()
        compose.onNodeWithText("#午餐").performScrollTo().performClick()
        waitTag("ledger_toolbar")
        assertEquals("#午餐", vm.filterState.value.tag)
    }
}
