/*
 * Adds an edit mode to dashboard cards. A composition local carries the editing flag and a
 * callback that turns editing on. A long press on any wrapped card calls that callback. While
 * editing, cards jiggle, taps on their content are blocked, and a corner badge removes or restores
 * the card. ProvideDashboardEdit must sit above the wrappers, because without it the default state
 * keeps editing off and a long press does nothing. Cards marked hidden stay on screen but are
 * drawn gray and faded, and the two UiPreferences extensions map each widget kind to its show
 * flag.
 */
package com.example.ui.screens.dashboard

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.StartOffsetType
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import com.example.ui.UiPreferences

/**
 * This default applies to any wrapper with no ProvideDashboardEdit above it: editing stays false
 * and onEnterEdit is a no-op.
 */
internal val LocalDashboardEdit = compositionLocalOf {
    DashboardEditState(
        editing = false,
        onEnterEdit = {},
    )
}

/** 是否展示。 */
internal fun UiPreferences.isVisible(widget: DashboardWidget): Boolean = when (widget) {
    // The when has no else branch, so a new widget kind must be added here and in withVisible for
    // the code to compile, and both must name the same flag.
    DashboardWidget.DAILY -> dashboardShowDailyExpense
    DashboardWidget.FIXED -> dashboardShowFixedExpense
    DashboardWidget.ADVANCE -> dashboardShowAdvanceExpense
    DashboardWidget.DISCOUNT -> dashboardShowDiscountExpense
    DashboardWidget.TOTAL -> dashboardShowTotalExpense
    DashboardWidget.INCOME -> dashboardShowIncomeCard
    DashboardWidget.BALANCE -> dashboardShowBalanceCard
    DashboardWidget.SAVINGS_RATE -> dashboardShowSavingsRateCard
    DashboardWidget.CATEGORY_CHART -> dashboardShowCategoryChart
    DashboardWidget.YEAR_OVERVIEW -> dashboardShowFullYearOverview
    DashboardWidget.TOP_EXPENSES -> dashboardShowTopExpenses
}

/** 链式写入某个小组件的显示开关。 */
internal fun UiPreferences.withVisible(widget: DashboardWidget, visible: Boolean): UiPreferences = when (widget) {
    // Each branch builds a copy with only the named flag replaced, so the other widgets' flags
    // carry over unchanged.
    DashboardWidget.DAILY -> copy(dashboardShowDailyExpense = visible)
    DashboardWidget.FIXED -> copy(dashboardShowFixedExpense = visible)
    DashboardWidget.ADVANCE -> copy(dashboardShowAdvanceExpense = visible)
    DashboardWidget.DISCOUNT -> copy(dashboardShowDiscountExpense = visible)
    DashboardWidget.TOTAL -> copy(dashboardShowTotalExpense = visible)
    DashboardWidget.INCOME -> copy(dashboardShowIncomeCard = visible)
    DashboardWidget.BALANCE -> copy(dashboardShowBalanceCard = visible)
    DashboardWidget.SAVINGS_RATE -> copy(dashboardShowSavingsRateCard = visible)
    DashboardWidget.CATEGORY_CHART -> copy(dashboardShowCategoryChart = visible)
    DashboardWidget.YEAR_OVERVIEW -> copy(dashboardShowFullYearOverview = visible)
    DashboardWidget.TOP_EXPENSES -> copy(dashboardShowTopExpenses = visible)
}

@Composable
internal fun ProvideDashboardEdit(
    editing: Boolean,
    onEnterEdit: () -> Unit,
    content: @Composable () -> Unit,
) {
    // The state is keyed on editing only, so the same object is reused across recompositions until
    // editing flips, and readers of the local are not invalidated on every recomposition.
    val value = remember(editing) {
        DashboardEditState(
            editing = editing,
            onEnterEdit = onEnterEdit,
        )
    }
    // Only composables that read LocalDashboardEdit.current below this point see the value.
    CompositionLocalProvider(LocalDashboardEdit provides value, content = content)
}

/**
 * This is the fill for the restore badge; the remove badge uses the theme's error color instead.
 */
private val AddGreen = Color(0xFF34C759)
/** 编辑模式下内容的下沉量，为左上角气泡留出空间 */
private val BADGE_INSET = 9.dp

@Composable
private fun rememberJiggle(index: Int): androidx.compose.runtime.State<Float> {
    // The duration cycles through four values, so neighbouring cards swing at different speeds:
    // index 0 gives 165 ms, 1 gives 185, 2 gives 205, 3 gives 225, and 4 is back to 165.
    val durationMillis = (index % 4) * 20 + 165
    val transition = rememberInfiniteTransition(label = "jiggle")
    // The value is an angle in degrees for rotationZ, swinging between -0.7 and 0.7 and back
    // because of Reverse mode. The FastForward offset of index times 53 ms starts each card
    // part-way into its cycle, so index 5 starts 265 ms in, which keeps cards out of phase.
    return transition.animateFloat(
        initialValue = -0.7f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = durationMillis, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
            initialStartOffset = StartOffset(index * 53, StartOffsetType.FastForward),
        ),
        label = "jiggleRotation",
    )
}

// 灰度化：在饱和度为 0 的颜色矩阵图层里绘制内容，真的把整件内容拉到“黑白”，再叠加半透明
private fun Modifier.grayscale(): Modifier = drawWithContent {
    // Content is drawn into an offscreen layer whose paint has a zero-saturation color matrix, and
    // restoring the layer composites it through that filter. The layer is bounded by this node's
    // size, so anything drawn outside it is dropped.
    val paint = Paint()
    val matrix = ColorMatrix()
    matrix.setToSaturation(0f)
    paint.colorFilter = ColorFilter.colorMatrix(matrix)
    drawContext.canvas.saveLayer(Rect(0f, 0f, size.width, size.height), paint)
    drawContent()
    drawContext.canvas.restore()
}.alpha(0.65f)

/**
 * - 非编辑模式：长按进入编辑模式
 * - 编辑模式：持续抖动，并在左上角显示一个红色“移除”按钮
 * - 已移除：保持可见（方便随时恢复），用灰度 + 半透明来弱化，并换成绿色“+”用于恢复
 */
@Composable
internal fun DashboardWidgetWrapper(
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
    index: Int = 0,
    /** 是否处于“已移除（幽灵态）”：内容保留但灰度+半透明，左上角顶一枚绿色+用于恢复 */
    hidden: Boolean = false,
    onRestore: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    // The edit state is read here, so a change to the provided value recomposes every wrapper.
    val dashboardEdit = LocalDashboardEdit.current
    val haptic = LocalHapticFeedback.current
    val isEditing = dashboardEdit.editing
    // 幽灵态不抖动
    val jiggleAngle = if (isEditing && !hidden) rememberJiggle(index) else null

    // 编辑模式下微微下沉：给左上角移除气泡留出空间
    val badgeInset by animateDpAsState(
        targetValue = if (isEditing) BADGE_INSET else 0.dp,
        animationSpec = tween(durationMillis = 180),
        label = "badgeInset",
    )

    Box(
        modifier = modifier
            .graphicsLayer {
                // Reading the animated State inside the graphicsLayer block updates only the layer
                // each frame, not the whole composable. A null angle (not editing, or hidden)
                // leaves the card unrotated.
                rotationZ = jiggleAngle?.value ?: 0f
            }
            // 非编辑模式下长按进入编辑模式：用 Initial 阶段只读（不消费）指针事件，子级控件照常响应
            .pointerInput(isEditing) {
                // Keying pointerInput on isEditing restarts this block when edit mode flips. While
                // editing, the block installs no detector, so a long press does nothing more.
                if (!dashboardEdit.editing) {
                    awaitEachGesture {
                        // requireUnconsumed = false and the Initial pass let the wrapper see downs
                        // that child buttons or lists will later consume.
                        val down = awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                        var cancelled = false
                        // withTimeoutOrNull yields null only when the long-press timeout elapses
                        // with the finger still down. Any non-null result means the gesture ended
                        // early (lifted, lost, consumed or moved), so endedEarly being true means
                        // this is not a long press.
                        val endedEarly = withTimeoutOrNull(viewConfiguration.longPressTimeoutMillis) {
                            while (true) {
                                val event = awaitPointerEvent(PointerEventPass.Initial)
                                val change = event.changes.firstOrNull { it.id == down.id } ?: return@withTimeoutOrNull false
                                if (!change.pressed) return@withTimeoutOrNull false
                                if (change.isConsumed) return@withTimeoutOrNull false
                                // Moving farther than the touch slop from the down point counts as
                                // a drag or scroll, so the press is dropped.
                                if ((change.position - down.position).getDistance() > viewConfiguration.touchSlop) {
                                    cancelled = true
                                    return@withTimeoutOrNull false
                                }
                            }
                            return@withTimeoutOrNull false
                        } != null
                        // cancelled is only set just before the block returns non-null, so
                        // endedEarly already covers it. Either way no edit mode is entered.
                        if (endedEarly || cancelled) return@awaitEachGesture
                        // This point is reached only when the timeout fires with the same pointer
                        // still down, unconsumed and within the slop.
                        haptic.performHapticFeedback(HapticFeedbackType.LongPress)
                        dashboardEdit.onEnterEdit()
                        // 吞掉本次抬起，避免误触发被点击的内容
                        while (true) {
                            val event = awaitPointerEvent(PointerEventPass.Initial)
                            event.changes.forEach { it.consume() }
                            if (event.changes.none { it.pressed }) break
                        }
                    }
                }
            },
    ) {
        // 编辑模式下整体下沉：为左上角气泡留出空间
        Box(modifier = Modifier.padding(start = badgeInset, top = badgeInset)) {
            // 幽灵态：灰度 + 半透明，和正常首页明显分开
            val decorated = if (hidden) Modifier.grayscale() else Modifier
            // Outside edit mode a hidden card keeps only this gray styling, with no badge or
            // overlay, and its content still takes input.
            Box(modifier = decorated) {
                content()
            }

            // 编辑模式下：拦截卡片内部所有点击，避免误触；幽灵态同样拦截，避免误点灰卡
            if (isEditing) {
                // The overlay is declared after the content, so it sits on top and receives taps
                // first. The empty onClick consumes them, and the null indication means no ripple
                // is drawn.
                val interactionSource = remember { MutableInteractionSource() }
                Box(
                    modifier = Modifier
                        .matchParentSize()
                        .clickable(
                            interactionSource = interactionSource,
                            indication = null,
                            onClick = {},
                        ),
                )
            }
        }

        // The badge is declared last so it draws over the inset content and is hit-tested before
        // the tap-blocking overlay. Its outer 30 dp box is the touch target around the 24 dp
        // circle.
        if (isEditing) {
            // 气泡“顶”在内容左上角
            Box(
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .size(30.dp)
                    .clickable(onClick = if (hidden) onRestore else onRemove)
                    .testTag(if (hidden) "widget_restore_$index" else "widget_remove_$index"),
                contentAlignment = Alignment.Center,
            ) {
                // Hidden cards get the green add circle, which calls onRestore; visible cards get
                // the error-colored close circle, which calls onRemove.
                Box(
                    modifier = Modifier
                        .size(24.dp)
                        .clip(CircleShape)
                        .background(if (hidden) AddGreen else MaterialTheme.colorScheme.error),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is tinted white so it contrasts with both the green and the
                    // error-colored fill, and the test tag carries the index so each card's badge
                    // can be found separately.
                    Icon(
                        imageVector = if (hidden) Icons.Filled.Add else Icons.Filled.Close,
                        contentDescription = if (hidden) "加回" else "移除",
                        modifier = Modifier.size(16.dp),
                        tint = Color.White,
                    )
                }
            }
        }
    }
}
