package com.example.ui.screens.quickadd

// ── 金額輸入對象：主金額 / 折扣 ──
enum class QuickAddAmountTarget { MAIN, DISCOUNT }
