/*
 * Renders the dashboard placeholder shown in place of analysis cards: a faint logo watermark over
 * a radial accent glow, a bold heading, a dimmer hint line and a pill-shaped button that calls
 * onAdd. The theme is judged light or dark from the background's luminance, and that one flag
 * picks both the logo's opacity and its color filter. In light themes the filter comes from one of
 * four private matrices chosen by ACTIVE_BRAND; in dark themes the logo is simply desaturated.
 */
package com.example.ui.screens.dashboard

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.R
import com.example.ui.theme.ACTIVE_BRAND
import com.example.ui.theme.AppBrand
import com.example.ui.theme.brandAccent
import com.example.ui.theme.onBrandAccent

/**
 * The only output is the onAdd callback, fired on each tap of the button. The caller's modifier is
 * applied first, and the width, minimum height and padding below are chained after it.
 */
@Composable
fun EmptyDashboardState(
    onAdd:    () -> Unit,
    modifier: Modifier = Modifier
) {
    val accent = brandAccent()
    // Luminance runs from 0 to 1, so a white background (1.0) takes the light path and a black one
    // (0.0) the dark path.
    val isLightTheme = MaterialTheme.colorScheme.background.luminance() > 0.5f

    // The 380dp minimum height gives Arrangement.Center room to center the content even when the
    // parent would measure it shorter.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 380.dp)
            .padding(horizontal = 12.dp, vertical = 24.dp),
        verticalArrangement  = Arrangement.Center,
        horizontalAlignment  = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier.size(150.dp),
            contentAlignment = Alignment.Center
        ) {
            // The default radial gradient centers on the box with a radius of half its smaller
            // side, so in this 150dp box the accent fades from 16% opacity in the middle to
            // transparent at 75dp, the circle's edge.
            Box(
                modifier = Modifier
                    .size(150.dp)
                    .background(
                        brush = Brush.radialGradient(
                            colors = listOf(
                                accent.copy(alpha = 0.16f),
                                Color.Transparent
                            )
                        ),
                        shape = CircleShape
                    )
            )
            // At 108dp inside the 150dp box, the logo leaves a 21dp band of glow on each side. Its
            // alpha is 0.55 in light themes and 0.20 in dark ones.
            Image(
                painter          = painterResource(R.drawable.img_app_logo_transparent),
                contentDescription = null,
                modifier         = Modifier
                    .size(108.dp)
                    .clip(CircleShape)
                    .alpha(if (isLightTheme) 0.55f else 0.20f),
                colorFilter      = ColorFilter.colorMatrix(
                    if (isLightTheme) {
                        ColorMatrix(
                            when (ACTIVE_BRAND) {
                                AppBrand.SHIBA -> ShibaLightWatermarkMatrix
                                AppBrand.OBSIDIAN -> ObsidianLightWatermarkMatrix
                                AppBrand.FOREST -> ForestLightWatermarkMatrix
                                AppBrand.EMERALD -> LightWatermarkMatrix
                            }
                        )
                    } else {
                        // Saturation 0 turns each pixel gray, so no brand color tints the
                        // dark-theme watermark.
                        ColorMatrix().apply { setToSaturation(0f) }
                    }
                )
            )
        }

        Spacer(Modifier.size(20.dp))

        Text(
            text = "客製你的專屬儀表板",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.titleSmall.copy(
                fontWeight = FontWeight.Bold,
                letterSpacing = (-0.2).sp
            )
        )

        Spacer(Modifier.size(6.dp))

        // The lower alpha and the 24dp side padding with centered wrapping keep this longer line
        // visually beneath the heading.
        Text(
            text = "目前未顯示任何分析卡片，挑選你最在意的財務指標吧。",
            color = MaterialTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(horizontal = 24.dp)
        )

        Spacer(Modifier.size(22.dp))

        // The whole Surface is the click target, so a tap anywhere on the pill, not only on the
        // plus badge, calls onAdd.
        Surface(
            onClick = onAdd,
            shape = CircleShape,      // 胶囊形狀
            color = MaterialTheme.colorScheme.surface,
            tonalElevation = 2.dp,
            shadowElevation = 4.dp,
            border = BorderStroke(1.dp, accent.copy(alpha = 0.4f))
        ) {
            // The start padding is half the end padding, which puts the round plus badge close to
            // the left curve while the label keeps room on the right.
            Row(
                modifier = Modifier.padding(start = 10.dp, top = 9.dp, end = 20.dp, bottom = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The Icon's tint comes from onBrandAccent, which is paired with this accent fill
                // so the plus mark stays readable on the 22dp circle.
                Box(
                    modifier = Modifier
                        .size(22.dp)
                        .clip(CircleShape)
                        .background(accent),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Filled.Add,
                        contentDescription = null,
                        modifier = Modifier.size(15.dp),
                        tint = onBrandAccent()
                    )
                }
                Spacer(Modifier.width(8.dp))
                Text(
                    "添加財務分析",
                    style = MaterialTheme.typography.labelLarge.copy(fontWeight = FontWeight.Bold)
                )
            }
        }
    }
}

// Per-brand matrices that recolor the logo into a faint tint near the light background color.
private val ShibaLightWatermarkMatrix = floatArrayOf(
    0f, 0f, 0f, 0f, 255f,
    0.0258f, 0.087f, 0.0088f, 0f, 224f,
    0.0425f, 0.143f, 0.0144f, 0f, 204f,
    0f, 0f, 0f, 1f, 0f
)

/**
 * Each matrix is 4x5 in row-major order. Each row computes one output channel as weights times R,
 * G, B and A, plus the fifth-column offset, clamped to 0–255, and the last row passes alpha
 * through unchanged. For the first row here, a white pixel gives (0.0217+0.0729+0.0074)×255+229 ≈
 * 255 and a black one gives 229, so every output stays in a narrow high band.
 */
private val ObsidianLightWatermarkMatrix = floatArrayOf(
    0.0217f, 0.0729f, 0.0074f, 0f, 229f,
    0.02f, 0.0673f, 0.0068f, 0f, 231f,
    0.0167f, 0.0561f, 0.0057f, 0f, 235f,
    0f, 0f, 0f, 1f, 0f
)

private val ForestLightWatermarkMatrix = floatArrayOf(
    0.0292f, 0.0982f, 0.0099f, 0f, 220f,
    0.0183f, 0.0617f, 0.0062f, 0f, 233f,
    0.0233f, 0.0785f, 0.0079f, 0f, 227f,
    0f, 0f, 0f, 1f, 0f
)

/**
 * Traced the same way, red lands between 209 and 255, green between 250 and 255 and blue between
 * 229 and 255 for any input pixel.
 */
private val LightWatermarkMatrix = floatArrayOf(
    0.0384f, 0.129f, 0.013f, 0f, 209f,
    0.0042f, 0.014f, 0.0014f, 0f, 250f,
    0.0217f, 0.0729f, 0.0073f, 0f, 229f,
    0f, 0f, 0f, 1f, 0f
)
