package com.example.data.model

/**
 * Enum representing the budget buckets of the 50/30/20 budgeting model.
 */
enum class BudgetBucket {
    /**
     * Constant names match the strings stored in CategoryBudgetMappingEntity.bucket.
     */
    NEEDS,
    WANTS,
    SAVINGS
}
