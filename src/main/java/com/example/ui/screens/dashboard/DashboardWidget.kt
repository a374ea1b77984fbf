/*
 * Lists the overview dashboard cards that can be shown one by one, each paired with its display
 * label.
 */
package com.example.ui.screens.dashboard

/**
 * 概覽儀表板內可個別顯示的卡片項目，[label] 為顯示名稱。
 */
enum class DashboardWidget(val label: String) {
    DAILY("浮動支出卡"),
    FIXED("固定支出卡"),
    ADVANCE("未收回代墊款卡"),
    DISCOUNT("折扣金額卡"),
    TOTAL("總支出卡"),
    INCOME("收入卡"),
    BALANCE("結餘卡"),
    SAVINGS_RATE("儲蓄率"),
    CATEGORY_CHART("類別圓餅圖"),
    YEAR_OVERVIEW("全年度總覽圖"),
    TOP_EXPENSES("Top 5 排行"),
}
