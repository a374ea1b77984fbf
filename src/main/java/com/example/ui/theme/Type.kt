package com.example.ui.theme

import androidx.compose.material3.Typography

/** Material 3's default type scale, shared by every brand and mode. */
val Typography = Typography()
