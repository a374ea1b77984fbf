package com.example.ui.filters

import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary

/**
 * FinanceStats — ผลการคำนวณทางการเงิน + รายการเพื่อแสดงผล
 */
data class FinanceStats(
    // ── Totals ───────────────────────────────────────────────────────────────
    val transactions: List<TransactionEntity>,
    val expenses: List<com.example.ui.filters.ExpenseContribution>,
    val income: kotlin.Double,                         // รายรับ
    val paidExpense: kotlin.Double,                    // รายจ่ายจ่ายจริง
    val discount: kotlin.Double,                       // ส่วนลด
    val outstanding: kotlin.Double,                    // ค้างจ่าย
    val expense: kotlin.Double,                        // รายจ่าย
    val balance: kotlin.Double,                        // คงเหลือ
    val savingsRate: kotlin.Double,                    // % ออม
    val discountTransactions: List<TransactionEntity>,

    // ── Advances ─────────────────────────────────────────────────────────────
    val advances: List<AdvancePaymentSummary>,

    // ── Category breakdown ───────────────────────────────────────────────────
    val categories: Map<String, kotlin.Double>,

    // ── Extra fields ─────────────────────────────────────────────────────────
    /** Fixed vs Daily expense split สำหรับ expenses */
    val fixedExpense: kotlin.Double = 0.0,
    val dailyExpense: kotlin.Double = 0.0,
    val fixedTransactions: List<TransactionEntity> = emptyList(),
)
