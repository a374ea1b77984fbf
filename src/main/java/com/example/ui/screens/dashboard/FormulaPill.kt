package com.example.ui.screens.dashboard

/**
 * 單一公式旗標 pill 的呈現資料：兩種狀態的標籤、目前的 `on` 值、
 * 識別用 `tag` 與切換回呼 `onToggle`。
 */
internal class FormulaPill(
    val onText: String,
    val offText: String,
    val on: Boolean,
    val tag: String,
    val onToggle: () -> Unit,
)
