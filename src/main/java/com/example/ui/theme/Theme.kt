/*
 * Maps one build-time brand choice plus a dark/light flag to a Material 3 color scheme, and offers
 * accent helpers that pick colors from that choice. ACTIVE_BRAND is read everywhere; USE_NEW_BRAND
 * is derived from it on each access. CoCoBuTheme picks one of eight private schemes, syncs the
 * system bar icon contrast, and installs the scheme through MaterialTheme. The accent helpers read
 * MaterialTheme.colorScheme, so they return brand colors only when called inside the content of
 * CoCoBuTheme or another MaterialTheme. Outside one they get Material's default scheme instead.
 */
package com.example.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

// ─── Active brand palette (single switch) ───────────────────────────
// Change this ONE line to swap the app's color scheme globally.
// Set to AppBrand.EMERALD for the original green theme (legacy token path).
// Valid values: AppBrand.EMERALD, AppBrand.FOREST, AppBrand.OBSIDIAN, AppBrand.SHIBA
val ACTIVE_BRAND: AppBrand = AppBrand.SHIBA

// True for any non-Emerald brand. Legacy color references stay green
// ONLY while ACTIVE_BRAND == EMERALD; for every other brand they bind to the live
// Material scheme so the whole app follows the active palette.
internal val USE_NEW_BRAND: Boolean get() = ACTIVE_BRAND != AppBrand.EMERALD

/**
 * Main accent color. For non-Emerald brands it returns the scheme's primary, so it follows both
 * the brand and the dark/light variant in force. For Emerald it returns the fixed Emerald500 in
 * both variants.
 */
@Composable
fun brandAccent(): Color = if (USE_NEW_BRAND) MaterialTheme.colorScheme.primary else Emerald500

/**
 * Stronger accent for outlines, icons and text that need more contrast than brandAccent. The
 * branches are checked in order, so the Emerald check comes before any Shiba or luminance check.
 */
@Composable
fun brandAccentStrong(): Color = when {
    // The luminance test reads the background of the scheme actually provided, not the darkTheme
    // argument. So it follows whichever MaterialTheme is nearest. With ShibaLightColorScheme the
    // background is Color.White, whose luminance is 1.0 > 0.5, so the result is ShibaOrangeText.
    // Every other non-Emerald case falls to primary.
    !USE_NEW_BRAND -> Emerald600
    // Shiba on a light background uses the darker orange text token for contrast.
    // Dark variant keeps primary.
    ACTIVE_BRAND == AppBrand.SHIBA &&
        MaterialTheme.colorScheme.background.luminance() > 0.5f -> ShibaOrangeText
    else -> MaterialTheme.colorScheme.primary
}

/**
 * Content color to draw on top of brandAccent. Non-Emerald brands use onPrimary, which each scheme
 * pairs with its primary. Emerald always gets white, whatever the variant.
 */
@Composable
fun onBrandAccent(): Color = if (USE_NEW_BRAND) MaterialTheme.colorScheme.onPrimary else Color.White

// ─── Emerald Colors (Dark - default) ────────────────────────────────
private val EmeraldDarkColorScheme = darkColorScheme(
    primary = Emerald400,
    onPrimary = PitchBlack,
    primaryContainer = Emerald900,
    onPrimaryContainer = Emerald100,
    secondary = Emerald500,
    onSecondary = Color.White,
    tertiary = FixExpenseBadge,

    // Background, Surface
    background = PitchBlack,
    onBackground = DarkTextPrimary,
    surface = DarkSurface,
    onSurface = DarkTextPrimary,
    surfaceVariant = DarkCard,
    onSurfaceVariant = DarkTextSecondary,

    // Error
    error = ExpenseRed,
    onError = Color.White,

    // Borders
    outline = DarkBorder,
    outlineVariant = Slate700
)

// ─── Emerald Colors (Light) ─────────────────────────────────────────
private val EmeraldLightColorScheme = lightColorScheme(
    primary = Emerald600,
    onPrimary = Color.White,
    primaryContainer = Emerald100,
    onPrimaryContainer = Emerald900,
    secondary = Emerald500,
    onSecondary = Color.White,
    tertiary = FixExpenseBadge,

    background = LightBackground,
    onBackground = LightTextPrimary,
    surface = LightSurface,
    onSurface = LightTextPrimary,
    surfaceVariant = LightSurfaceVariant,
    onSurfaceVariant = LightTextSecondary,

    error = ExpenseRed,
    onError = Color.White,

    outline = LightBorder,
    outlineVariant = Color(0xFFCBD5E1)
)

// ─── Forest Colors (Dark) ───────────────────────────────────────────
private val ForestDarkColorScheme = darkColorScheme(
    primary = ForestDarkPrimary,
    onPrimary = ForestDarkOnPrimary,
    primaryContainer = ForestDarkContainer,
    onPrimaryContainer = ForestDarkOnContainer,
    secondary = ForestDarkOnContainer,
    onSecondary = ForestDarkOnPrimary,
    secondaryContainer = ForestDarkContainer,
    onSecondaryContainer = ForestDarkOnContainer,
    tertiary = FixExpenseBadge,

    background = PitchBlack,
    onBackground = ForestDarkText,
    surface = ForestDarkSurface,
    surfaceTint = ForestDarkSurface,
    onSurface = ForestDarkText,
    surfaceVariant = ForestDarkVariant,
    onSurfaceVariant = ForestDarkTextSecondary,

    error = ExpenseRed,
    onError = Color.White,

    outline = ForestDarkBorder,
    outlineVariant = ForestDarkBorder
)

// ─── Forest Colors (Light) ──────────────────────────────────────────
private val ForestLightColorScheme = lightColorScheme(
    primary = Forest900,
    onPrimary = Color.White,
    primaryContainer = Forest100,
    onPrimaryContainer = Forest900,
    secondary = Forest500,
    onSecondary = Color.White,
    secondaryContainer = Forest100,
    onSecondaryContainer = Forest900,
    tertiary = FixExpenseBadge,

    background = ForestLightBackground,
    onBackground = ForestLightText,
    surface = Color.White,
    onSurface = ForestLightText,
    surfaceVariant = ForestLightVariant,
    onSurfaceVariant = ForestLightTextSecondary,
    surfaceTint = Color.White,

    error = ExpenseRed,
    onError = Color.White,

    outline = ForestLightBorder,
    outlineVariant = ForestLightBorder
)

// ─── Obsidian Colors (Dark) ─────────────────────────────────────────
private val ObsidianDarkColorScheme = darkColorScheme(
    primary = Color.White,
    onPrimary = ObsidianInk,
    primaryContainer = ObsidianDarkContainer,
    onPrimaryContainer = Color.White,
    secondary = ObsidianDarkTextSecondary,
    onSecondary = ObsidianInk,
    secondaryContainer = ObsidianDarkContainer,
    onSecondaryContainer = Color.White,
    tertiary = FixExpenseBadge,

    background = PitchBlack,
    onBackground = Color.White,
    surface = ObsidianDarkSurface,
    onSurface = Color.White,
    surfaceVariant = ObsidianDarkVariant,
    onSurfaceVariant = ObsidianDarkTextSecondary,
    surfaceTint = ObsidianDarkSurface,

    error = ExpenseRed,
    onError = Color.White,

    outline = ObsidianDarkBorder,
    outlineVariant = ObsidianDarkBorder
)

// ─── Obsidian Colors (Light) ────────────────────────────────────────
private val ObsidianLightColorScheme = lightColorScheme(
    primary = ObsidianInk,
    onPrimary = Color.White,
    primaryContainer = ObsidianLightContainer,
    onPrimaryContainer = ObsidianInk,
    secondary = ObsidianSecondaryLight,
    onSecondary = Color.White,
    secondaryContainer = ObsidianLightContainer,
    onSecondaryContainer = ObsidianInk,
    tertiary = FixExpenseBadge,

    background = ObsidianLightBackground,
    onBackground = ObsidianInk,
    surface = Color.White,
    onSurface = ObsidianInk,
    surfaceVariant = ObsidianLightVariant,
    onSurfaceVariant = ObsidianLightTextSecondary,
    surfaceTint = Color.White,

    error = ExpenseRed,
    onError = Color.White,

    outline = ObsidianLightBorder,
    outlineVariant = ObsidianLightBorder
)

// ─── Shiba Colors (Dark) ────────────────────────────────────────────
private val ShibaDarkColorScheme = darkColorScheme(
    primary = ShibaDarkPrimary,
    onPrimary = ShibaDarkOnPrimary,
    primaryContainer = ShibaDarkContainer,
    onPrimaryContainer = ShibaDarkOnContainer,
    secondary = ShibaDarkSecondary,
    onSecondary = ShibaDarkOnPrimary,
    secondaryContainer = ShibaDarkNeutralContainer,
    onSecondaryContainer = ShibaDarkText,
    tertiary = FixExpenseBadge,

    background = PitchBlack,
    onBackground = ShibaDarkText,
    surface = ShibaDarkSurface,
    onSurface = ShibaDarkText,
    surfaceVariant = ShibaDarkVariant,
    onSurfaceVariant = ShibaDarkSecondary,
    surfaceTint = ShibaDarkSurface,

    error = ExpenseRed,
    onError = Color.White,

    outline = ShibaDarkBorder,
    outlineVariant = ShibaDarkBorder
)

// ─── Shiba Colors (Light) ───────────────────────────────────────────
private val ShibaLightColorScheme = lightColorScheme(
    // Solid CTA uses the orange primary. The darker orange text token
    // used for outlines/icons is applied via brandAccentStrong().
    primary = ShibaOrange,
    onPrimary = Color.White,
    primaryContainer = ShibaLightContainer,
    onPrimaryContainer = ShibaLightOnContainer,
    secondary = ShibaLightSecondary,
    onSecondary = Color.White,
    secondaryContainer = ShibaLightNeutralContainer,
    onSecondaryContainer = ShibaLightText,
    tertiary = FixExpenseBadge,

    background = Color.White,
    onBackground = ShibaLightText,
    surface = Color.White,
    onSurface = ShibaLightText,
    surfaceVariant = ShibaLightVariant,
    onSurfaceVariant = ShibaLightTextSecondary,
    surfaceTint = Color.White,

    error = ExpenseRed,
    onError = Color.White,

    outline = ShibaLightBorder,
    outlineVariant = ShibaLightBorder
)

/**
 * App theming entry point.
 *
 * Picks the light or dark color scheme of [ACTIVE_BRAND].
 */
@Composable
fun CoCoBuTheme(
    darkTheme: Boolean = true,
    content: @Composable () -> Unit
) {
    // As an expression over an enum with no else branch, this when must list every AppBrand value
    // to compile. Adding a brand therefore requires a new branch here plus a dark and light
    // scheme.
    val colorScheme = when (ACTIVE_BRAND) {
        // In the Shiba light scheme, primary is the orange used for solid fills. The darker text
        // orange is supplied separately through brandAccentStrong.
        AppBrand.SHIBA -> if (darkTheme) ShibaDarkColorScheme else ShibaLightColorScheme
        AppBrand.OBSIDIAN -> if (darkTheme) ObsidianDarkColorScheme else ObsidianLightColorScheme
        AppBrand.FOREST -> if (darkTheme) ForestDarkColorScheme else ForestLightColorScheme
        // Only this branch yields the Emerald schemes. The accent helpers also bypass the Material
        // scheme only for Emerald, so both places key off the same ACTIVE_BRAND value.
        AppBrand.EMERALD -> if (darkTheme) EmeraldDarkColorScheme else EmeraldLightColorScheme
    }

    // Swap the system bar icon contrast to match the active scheme.
    val view = LocalView.current
    // In layout previews the view is in edit mode and there is no real Activity window, so the bar
    // update is skipped.
    if (!view.isInEditMode) {
        // SideEffect runs after each successful composition instead of during it. This keeps the
        // window mutation out of composition and reapplies it whenever darkTheme changes on
        // recomposition.
        SideEffect {
            // If the view's context is not an Activity, the safe cast gives null and the effect
            // returns without touching the bars.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            val insetsController = WindowCompat.getInsetsController(window, view)
            // A light appearance means dark icons. So light themes (darkTheme false) get dark
            // status and navigation bar icons, and dark themes get light icons.
            insetsController.isAppearanceLightStatusBars = !darkTheme
            insetsController.isAppearanceLightNavigationBars = !darkTheme
        }
    }

    // Every composable in content reads this scheme through MaterialTheme.colorScheme, including
    // brandAccent, brandAccentStrong and onBrandAccent.
    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
