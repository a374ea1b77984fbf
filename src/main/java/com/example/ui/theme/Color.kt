/*
 * Defines top-level Compose colors, grouped by name prefix into the Emerald, Forest, Obsidian and
 * Shiba palettes, neutral dark and light tones, calculator key backgrounds, transaction badges and
 * per-category colors. Each is an immutable Color built from a 0xAARRGGBB literal. Several share
 * identical values but remain separate constants, so editing one leaves its twins unchanged.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * The leading FF byte sets alpha to full opacity, as it does in every literal here, so none of
 * these colors blend with what lies beneath.
 */
val Emerald50 = Color(0xFFECFDF5)

val Emerald100 = Color(0xFFD1FAE5)

val Emerald400 = Color(0xFF34D399)

val Emerald500 = Color(0xFF10B981)

val Emerald600 = Color(0xFF059669)

val Emerald700 = Color(0xFF047857)

val Emerald900 = Color(0xFF064E3B)

val Forest900 = Color(0xFF0D3B2E)

val Forest500 = Color(0xFF2D5A4A)

val Forest100 = Color(0xFFE4EFEA)

val ForestLightBackground = Color(0xFFF7FAF9)

val ForestLightText = Color(0xFF0D1E18)

val ForestLightTextSecondary = Color(0xFF526D62)

val ForestLightVariant = Color(0xFFEFF4F1)

val ForestLightBorder = Color(0xFFDCE5E0)

/**
 * Repeats Emerald400's value as its own constant.
 */
val ForestDarkPrimary = Color(0xFF34D399)

val ForestDarkOnPrimary = Color(0xFF02241A)

val ForestDarkContainer = Color(0xFF0B2920)

val ForestDarkOnContainer = Color(0xFF6EE7B7)

val ForestDarkSurface = Color(0xFF0F1714)

val ForestDarkText = Color(0xFFF1FAF5)

val ForestDarkTextSecondary = Color(0xFF8FAEA1)

val ForestDarkVariant = Color(0xFF17231E)

val ForestDarkBorder = Color(0xFF23352D)

val ForestCalcNumBg = Color(0xFF14201B)

val ForestCalcOpBg = Color(0xFF1E2C26)

val ForestCalcNumBgLight = Color(0xFFEEF3F0)

val ForestCalcOpBgLight = Color(0xFFE1EAE5)

val ObsidianInk = Color(0xFF09090B)

val ObsidianLightBackground = Color(0xFFFAFAFC)

val ObsidianLightContainer = Color(0xFFF1F3F5)

val ObsidianLightVariant = Color(0xFFF4F4F6)

/**
 * Same value as AdvanceSettledBadge, held independently.
 */
val ObsidianLightTextSecondary = Color(0xFF6B7280)

val ObsidianLightBorder = Color(0xFFE5E7EB)

val ObsidianSecondaryLight = Color(0xFF4B5563)

val ObsidianDarkContainer = Color(0xFF222226)

val ObsidianDarkSurface = Color(0xFF121215)

val ObsidianDarkVariant = Color(0xFF1A1A1E)

val ObsidianDarkTextSecondary = Color(0xFF9CA3AF)

val ObsidianDarkBorder = Color(0xFF2A2A30)

val ObsidianCalcNumBg = Color(0xFF1C1C20)

val ObsidianCalcOpBg = Color(0xFF2A2A2E)

val ObsidianCalcNumBgLight = Color(0xFFF1F1F3)

val ObsidianCalcOpBgLight = Color(0xFFE5E5E8)

val ShibaOrange = Color(0xFFE8702A)

val ShibaOrangeText = Color(0xFFBF5216)

val ShibaLightContainer = Color(0xFFFFF3EA)

val ShibaLightOnContainer = Color(0xFF8A3A0C)

val ShibaLightNeutralContainer = Color(0xFFEEECE9)

val ShibaLightSecondary = Color(0xFF4A4540)

val ShibaLightText = Color(0xFF2A1F1A)

val ShibaLightVariant = Color(0xFFF5F4F2)

val ShibaLightTextSecondary = Color(0xFF7A736D)

val ShibaLightBorder = Color(0xFFE8E6E3)

val ShibaDarkPrimary = Color(0xFFFF9055)

val ShibaDarkOnPrimary = Color(0xFF2A1000)

val ShibaDarkContainer = Color(0xFF2E2118)

val ShibaDarkOnContainer = Color(0xFFFFC9A8)

val ShibaDarkNeutralContainer = Color(0xFF2C2926)

val ShibaDarkSecondary = Color(0xFFB5ADA6)

val ShibaDarkSurface = Color(0xFF141311)

val ShibaDarkText = Color(0xFFF3EDE7)

val ShibaDarkVariant = Color(0xFF1F1D1B)

val ShibaDarkBorder = Color(0xFF2E2B28)

/**
 * Shares 0xFF10B981 with Emerald500, CalcEqualGreen, CatSport and CatIncome.
 */
val IncomeGreen = Color(0xFF10B981)

/**
 * Equal to CatHealth; recoloring one does not recolor the other.
 */
val ExpenseRed = Color(0xFFEF4444)

/**
 * Equal to CatEntertainment.
 */
val FixExpenseBadge = Color(0xFF8B5CF6)

/**
 * Equal to CatFood.
 */
val AdvancePendingBadge = Color(0xFFF59E0B)

val AdvanceSettledBadge = Color(0xFF6B7280)

val PitchBlack = Color(0xFF000000)

val DarkSurface = Color(0xFF111318)

val DarkCard = Color(0xFF181B22)

val DarkCardElevated = Color(0xFF202530)

val DarkBorder = Color(0xFF282F3E)

val DarkTextPrimary = Color(0xFFF8FAFC)

val DarkTextSecondary = Color(0xFF94A3B8)

val DarkTextMuted = Color(0xFF64748B)

/**
 * Slate950 through Slate800 repeat PitchBlack, DarkSurface, DarkCard and DarkCardElevated exactly,
 * so Slate950 is pure opaque black.
 */
val Slate950 = Color(0xFF000000)

val Slate900 = Color(0xFF111318)

val Slate850 = Color(0xFF181B22)

val Slate800 = Color(0xFF202530)

val Slate700 = Color(0xFF2D3442)

/**
 * Matches DarkTextSecondary, LightTextMuted and CatOthers.
 */
val Slate400 = Color(0xFF94A3B8)

/**
 * Matches LightBorder and CalcOpBgLight.
 */
val Slate200 = Color(0xFFE2E8F0)

val CalcNumBg = Color(0xFF1E222B)

val CalcOpBg = Color(0xFF2A3140)

val CalcSpecialBg = Color(0xFF26181D)

val CalcSpecialRed = Color(0xFFF87171)

val CalcEqualGreen = Color(0xFF10B981)

/**
 * Equal to LightSurfaceVariant.
 */
val CalcNumBgLight = Color(0xFFF1F5F9)

val CalcOpBgLight = Color(0xFFE2E8F0)

val CalcSpecialBgLight = Color(0xFFFEE2E2)

/**
 * Equal to DarkTextPrimary, so the light background and dark-mode primary text share one tone.
 */
val LightBackground = Color(0xFFF8FAFC)

val LightSurface = Color(0xFFFFFFFF)

val LightSurfaceVariant = Color(0xFFF1F5F9)

val LightBorder = Color(0xFFE2E8F0)

val LightTextPrimary = Color(0xFF0F172A)

val LightTextSecondary = Color(0xFF475569)

val LightTextMuted = Color(0xFF94A3B8)

/**
 * Category colors are distinct except CatSport and CatIncome; CatTaxes also equals DarkTextMuted.
 */
val CatFood = Color(0xFFF59E0B)

val CatGiving = Color(0xFFEC4899)

val CatLiving = Color(0xFF6366F1)

val CatTransport = Color(0xFF3B82F6)

val CatEntertainment = Color(0xFF8B5CF6)

val CatTech = Color(0xFF06B6D4)

val CatSport = Color(0xFF10B981)

val CatPet = Color(0xFFF97316)

val CatHealth = Color(0xFFEF4444)

val CatTaxes = Color(0xFF64748B)

val CatTravel = Color(0xFF14B8A6)

val CatClothing = Color(0xFFA855F7)

val CatHousehold = Color(0xFF84CC16)

val CatBeauty = Color(0xFFF43F5E)

/**
 * Identical to CatSport, so those two categories render in the same green.
 */
val CatIncome = Color(0xFF10B981)

val CatOthers = Color(0xFF94A3B8)

val CatLearning = Color(0xFFEAB308)
