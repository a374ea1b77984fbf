/*
 * Holds one spending or income record, including foreign-exchange and advance-payment fields, and
 * classifies it as income either by its category name or by a negative amount. The top-level
 * helper does the name check and can consult a category list first.
 */
package com.example.data.model

import java.util.UUID

data class TransactionEntity(
    val id: Long = 0,
    val userId: String = "local_guest",
    val uuid: String = UUID.randomUUID().toString(),
    val isSynced: Boolean = false,
    val date: String,
    val place: String,
    val category: String,
    val item: String,
    val amount: Double,
    val hashtag: String = "",
    val note: String = "",
    val discountAmount: Double = 0.0, // 该笔消费的优惠/减免金额
    val isAdvance: Boolean = false,    // 标记是否为垫资消费
    val advanceStatus: String = "",    // 例如 "PENDING"
    val linkedAdvanceUuid: String = "", // 关联的垫资记录 UUID
    val month: Int,
    val year: Int,
    val timestamp: Long = System.currentTimeMillis(),
    
    // Foreign Exchange (FX) Fields
    val origAmount: Double? = null,
    val origCurrency: String? = null,
    val fxRate: Double? = null,
    val fxSource: String? = null
) {
    /**
     * Never consults custom categories, so a user category flagged as income counts here only if
     * its amount is negative.
     */
    val isIncome: Boolean 
        get() = isIncomeCategoryName(category) || amount < 0

    /**
     * A matching category's own income flag overrides the built-in name rule, but a negative
     * amount still counts as income.
     */
    fun isIncome(categories: List<CategoryEntity>? = null): Boolean =
        isIncomeCategoryName(category, categories) || amount < 0
    
    /**
     * Needs both the flag and the exact, case-sensitive string "PENDING".
     */
    val isPendingAdvance: Boolean
        get() = isAdvance && advanceStatus == "PENDING"

    val tagsList: List<String>
        get() = parseHashtags(hashtag)
}

/**
 * 判断分类名称是否属于收入：优先使用给定分类列表中同名（忽略大小写）分类的收入标记，
 * 否则按名称 "Income"（忽略大小写）或 "收入" 判断。
 */
fun isIncomeCategoryName(name: String, categories: List<CategoryEntity>? = null): Boolean {
    if (categories != null) {
        // If names repeat, the first case-insensitive match decides.
        val cat = categories.firstOrNull { it.name.equals(name, ignoreCase = true) }
        if (cat != null) {
            return cat.isIncome
        }
    }
    // Reached when the list is null or has no match; for example, "income" gives true and "Salary"
    // gives false.
    return name.equals("Income", ignoreCase = true) || name == "收入"
}
