package com.example.ui.screens.dashboard

/**
 * 「版型編輯」開關的狀態包裝類別：
 * `editing`（目前是否編輯中）與 `onEnterEdit`（進入編輯模式的回呼）。
 */
class DashboardEditState(
    val editing: Boolean,
    val onEnterEdit: () -> Unit,
)
