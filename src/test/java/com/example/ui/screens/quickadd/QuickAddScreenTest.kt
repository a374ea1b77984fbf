/*
 * Drives the quick-add screen through Compose test tags and checks what it saves by reading the
 * MainViewModel's transaction list. Each test opens the screen, fills fields or presses calculator
 * keys, then saves and waits until the row count reaches the expected number. The newest row is
 * compared field by field, and one test follows it on to the ledger and dashboard. Other tests
 * cover foreign-currency conversion, rejected saves and fields hidden by UI preferences.
 */
package com.example.ui.screens.quickadd

import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.example.AppUiTestBase
import com.example.data.model.TransactionEntity
import com.example.ui.MainViewModel
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** Quick add as a new (guest) user does it, from MainActivity with the stand-ins running. */
class QuickAddScreenTest : AppUiTestBase() {
    private lateinit var vm: MainViewModel

    @Before fun launchApp() {
        vm = launch().viewModel()
    }

    /**
     * Reads the current snapshot of the view model's list, so callers must wait for it to change
     * after a save.
     */
    private fun rows(): List<TransactionEntity> = vm.allTransactions.value

    private fun open() {
        compose.onNodeWithTag("nav_quickadd").performClick()
        // Waiting for categories ensures the category chips exist before a test taps one.
        waitFor { vm.allCategories.value.isNotEmpty() }
    }

    /**
     * Scrolls each node into view first, so fields lower down the form can still be reached.
     */
    private fun tap(tag: String) = compose.onNodeWithTag(tag).performScrollTo().performClick()
    private fun type(tag: String, text: String) = compose.onNodeWithTag(tag).performScrollTo().performTextInput(text)
    private fun keys(vararg k: String) = k.forEach { tap("calc_btn_$it") }

    private fun saveAndWait(count: Int): TransactionEntity {
        tap("quickadd_save")
        waitFor { rows().size == count }
        // Treats the row with the largest id as the one just saved.
        return rows().maxBy { it.id }
    }

    @Test
    fun entryTypedOnTheCalculatorIsSavedAndShowsInLedgerAndDashboard() {
        open()
        type("place_input", "全聯")
        tap("category_飲食")
        type("item_input", "晚餐")
        // The keys build 120+35 = 155; with the 5 discount below, the stored amount is expected as
        // 155 − 5 = 150.
        keys("1", "2", "0", "+", "3", "5")
        tap("discount_input")
        keys("5")
        type("hashtag_input", "#朋友")
        type("note_input", "生日")
        val tx = saveAndWait(1)
        val today = LocalDate.now()
        assertEquals(
            listOf("全聯", "飲食", "晚餐", 150.0, 5.0, "#朋友", "生日", false, null, today.monthValue, today.year),
            listOf(tx.place, tx.category, tx.item, tx.amount, tx.discountAmount, tx.hashtag, tx.note, tx.isAdvance, tx.origCurrency, tx.month, tx.year),
        )
        compose.onNodeWithTag("quickadd_message").assertTextContains("已儲存")

        compose.onNodeWithTag("nav_ledger").performClick()
        waitFor { compose.onAllNodes(hasText("晚餐", substring = true), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithTag("ledger_amount_${tx.id}", useUnmergedTree = true).assertTextContains("150", substring = true)

        compose.onNodeWithTag("nav_dashboard").performClick()
        compose.onNodeWithTag("card_TOTAL").assertTextContains("$150", substring = true)
    }

    @Test
    fun placeFromHistoryForeignCurrencyAtTheStandInOrATypedRateAndAdvance() {
        // Posts the rate that the app is expected to fetch and label "mid" for today's JPY
        // conversion.
        postFxRate("JPY", LocalDate.now().toString(), 0.21)
        open()
        type("place_input", "東京車站")
        keys("9", "0")
        saveAndWait(1)

        type("place_input", "東京")
        // The suggestion comes from the first saved row, which fills in "東京車站".
        tap("place_suggestion")
        tap("fx_currency_chip")
        compose.onNodeWithText("JPY").performClick()
        // The rate must show, to four decimals, before the amount is keyed, or the conversion
        // would not be ready.
        waitFor { compose.onAllNodes(hasText("0.2100")).fetchSemanticsNodes().isNotEmpty() }
        keys("1", "0", "0", "0")
        tap("advance_check")
        val fx = saveAndWait(2)
        // 1000 JPY at 0.21 gives the stored amount of 210.0.
        assertEquals(
            listOf("東京車站", 210.0, 1000.0, "JPY", 0.21, "mid", true, "PENDING"),
            listOf(fx.place, fx.amount, fx.origAmount, fx.origCurrency, fx.fxRate, fx.fxSource, fx.isAdvance, fx.advanceStatus),
        )

        // JPY is not picked again here, yet the next save is still expected to convert.
        type("place_input", "東京車站")
        tap("fx_rate_edit")
        compose.onNodeWithTag("fx_rate_input").performTextReplacement("0.2")
        compose.onNodeWithContentDescription("確認匯率").performClick()
        keys("5", "0", "0")
        val manual = saveAndWait(3)
        // A typed rate of 0.2 turns 500 into 100.0 and marks the source "manual".
        assertEquals(listOf(100.0, 500.0, 0.2, "manual"), listOf(manual.amount, manual.origAmount, manual.fxRate, manual.fxSource))
    }

    @Test
    fun missingPlaceOrAmountIsRefusedAndNothingIsSaved() {
        open()
        keys("8", "0")
        tap("quickadd_save")
        compose.onNodeWithTag("quickadd_message").assertTextContains("請輸入地點")
        type("place_input", "全聯")
        // C clears the amount, so this save fails on the amount instead of the place.
        tap("calc_btn_C")
        tap("quickadd_save")
        compose.onNodeWithTag("quickadd_message").assertTextContains("請輸入金額")
        // Lets pending work settle, so any save that slipped through would show in the count.
        compose.waitForIdle()
        assertEquals(0, rows().size)
    }

    @Test
    fun hiddenFieldsAreLeftOutAndTheEntrySavesWithoutThem() {
        // Set before opening, so the screen first draws without these fields.
        vm.setUiPreference { it.copy(quickAddShowPlaces = false, quickAddShowTags = false, quickAddShowNotes = false, quickAddShowDiscount = false, quickAddShowReimbursable = false, quickAddShowForeignCurrency = false) }
        open()
        listOf("place_input", "hashtag_input", "note_input", "discount_input", "advance_check", "fx_currency_chip")
            .forEach { compose.onNodeWithTag(it).assertDoesNotExist() }
        keys("4", "2")
        val tx = saveAndWait(1)
        // With places and foreign currency hidden, the row keeps an empty place and no original
        // currency.
        assertEquals(listOf("", 42.0, null), listOf(tx.place, tx.amount, tx.origCurrency))
    }
}
