package com.example.ui.filters

import com.example.data.model.TransactionEntity
import com.example.ui.AdvancePaymentSummary

/**
 * FinanceStats — ผลการคำนวณทางการเงิน + รายการเพื่อแสดงผล
 */
data class FinanceStats(
    // ── Totals ───────────────────────────────────────────────────────────────
    val transactions: List<TransactionEntity>,
    val expenses: List<ExpenseContribution>,
    val income: Double,                                // รายรับ
    val paidExpense: Double,                           // รายจ่ายจ่ายจริง
    val discount: Double,                              // ส่วนลด
    val outstanding: Double,                           // ค้างจ่าย
    val expense: Double,                               // รายจ่าย
    val balance: Double,                               // คงเหลือ
    val savingsRate: Double,                           // % ออม
    val discountTransactions: List<TransactionEntity>,

    // ── Advances ─────────────────────────────────────────────────────────────
    val advances: List<AdvancePaymentSummary>,

    // ── Category breakdown ───────────────────────────────────────────────────
    val categories: Map<String, Double>,

    // ── Extra fields ─────────────────────────────────────────────────────────
    /** Fixed vs Daily expense split สำหรับ expenses */
    val fixedExpense: Double = 0.0,
    val dailyExpense: Double = 0.0,
    val fixedTransactions: List<TransactionEntity> = emptyList(),
)
