package com.example.ui.screens.dashboard

import androidx.compose.ui.graphics.Color

/**
 * 公式區的三色調板：背景、邊框與標題。
 */
internal class FormulaPalette private constructor(
    val background: Color,
    val border: Color,
    val title: Color,
)
