/*
 * Maps a tap on a ring chart to the slice it lands in and reports that category's key. Slices run
 * clockwise from twelve o'clock in list order, and each spans its share of total.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * 偵測使用者在圓環圖上的點擊，依幾何換算落在哪個類別扇形，再交由 [onCategoryClick] 處理。
 * 僅回應落在圓環環形帶（而非圓心空洞）的點擊。
 */
internal suspend fun PointerInputScope.detectCategoryChartTaps(
    entries: List<Map.Entry<String, Double>>,
    total: Double,
    onCategoryClick: (String) -> Unit,
) {
    detectTapGestures { tapOffset ->
        val center = Offset(size.width / 2f, size.height / 2f)
        val dx = tapOffset.x - center.x
        val dy = tapOffset.y - center.y
        // The radius is half the width, so height does not change the ring bounds. The inner 60%
        // of the radius is ignored.
        val radius = size.width / 2f
        val distance = hypot(dx.toDouble(), dy.toDouble()).toFloat()
        // 僅容許環形帶上的點擊（排除空白圓心）。
        if (distance < radius * 0.6f || distance > radius) return@detectTapGestures

        // Compose Canvas 角度為順時針、0° 指向三點鐘方向；轉成自上（12 點）起算的順時針角度。
        val fromTop = (Math.toDegrees(atan2(dy.toDouble(), dx.toDouble())) + 450.0) % 360.0

        var start = 0.0
        for (entry in entries) {
            val sweep = entry.value / total * 360.0
            // Example: values 30 and 70 with total 100 give slices of 0–108° and 108–360°. A tap
            // at 200° skips the first and matches the second. If no slice matches, nothing is
            // reported.
            if (fromTop < start + sweep) {
                onCategoryClick(entry.key)
                return@detectTapGestures
            }
            start += sweep
        }
    }
}
