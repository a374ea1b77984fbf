/*
 * Turns a category's stored icon key, stored color and name into a Material icon and a color, and
 * draws them as a round badge. getCategoryIcon and getCategoryColor each pick the first keyword
 * found in a lowercased string and fall back to a generic icon or color. CategoryIconBadge calls
 * both with the same category name. The functions keep no state, so they can be called in any
 * order.
 */
package com.example.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CardGiftcard
import androidx.compose.material.icons.filled.Category
import androidx.compose.material.icons.filled.Checkroom
import androidx.compose.material.icons.filled.DirectionsCar
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.Flight
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Laptop
import androidx.compose.material.icons.filled.LocalHospital
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Pets
import androidx.compose.material.icons.filled.ReceiptLong
import androidx.compose.material.icons.filled.Restaurant
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.ShoppingBag
import androidx.compose.material.icons.filled.Spa
import androidx.compose.material.icons.filled.SportsEsports
import androidx.compose.material.icons.filled.VolunteerActivism
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.example.ui.theme.CatBeauty
import com.example.ui.theme.CatClothing
import com.example.ui.theme.CatEntertainment
import com.example.ui.theme.CatFood
import com.example.ui.theme.CatGiving
import com.example.ui.theme.CatHealth
import com.example.ui.theme.CatHousehold
import com.example.ui.theme.CatIncome
import com.example.ui.theme.CatLearning
import com.example.ui.theme.CatLiving
import com.example.ui.theme.CatOthers
import com.example.ui.theme.CatPet
import com.example.ui.theme.CatSport
import com.example.ui.theme.CatTaxes
import com.example.ui.theme.CatTech
import com.example.ui.theme.CatTransport

/**
 * Matches substrings, not exact names, in the icon key when one is given, else in the category
 * name. A non-null iconKey that matches nothing yields the generic icon even if the name would
 * match. For "card_giftcard" no earlier branch matches, and the whole-word car test sees only
 * "card" and "giftcard", so it reaches the gift branch.
 */
fun getCategoryIcon(iconKey: String?, categoryName: String?): ImageVector {
    // Null inputs end as an empty key, which contains no keyword and so gives
    // Icons.Filled.Category.
    val key = iconKey?.lowercase() ?: categoryName?.lowercase() ?: ""
    return when {
        key.contains("restaurant") || key.contains("food") -> Icons.Filled.Restaurant
        key.contains("payment") || key.contains("income") -> Icons.Filled.Payments
        key.contains("home") || key.contains("living") -> Icons.Filled.Home
        key.contains("favorite") || key.contains("giving") -> Icons.Filled.Favorite
        // The first matching branch wins. "transport" contains "sport", so this branch must stay
        // above the fitness one or transport keys would get the fitness icon.
        // "car" only as a whole word ("directions_car"), not inside "health care" or "card_giftcard".
        "car" in key.split('_', ' ') || key.contains("transport") -> Icons.Filled.DirectionsCar
        // This sits above the fitness branch, so "esports" gets the games icon although it also
        // contains "sport".
        key.contains("esport") || key.contains("game") || key.contains("entertainment") -> Icons.Filled.SportsEsports
        key.contains("laptop") || key.contains("tech") -> Icons.Filled.Laptop
        key.contains("fitness") || key.contains("sport") -> Icons.Filled.FitnessCenter
        key.contains("pet") -> Icons.Filled.Pets
        key.contains("hospital") || key.contains("health") -> Icons.Filled.LocalHospital
        key.contains("receipt") || key.contains("tax") || key.contains("insurance") -> Icons.Filled.ReceiptLong
        key.contains("shopping") || key.contains("household") -> Icons.Filled.ShoppingBag
        key.contains("volunteer") || key.contains("donation") -> Icons.Filled.VolunteerActivism
        key.contains("checkroom") || key.contains("clothing") -> Icons.Filled.Checkroom
        key.contains("flight") || key.contains("travel") -> Icons.Filled.Flight
        key.contains("spa") || key.contains("beauty") -> Icons.Filled.Spa
        key.contains("school") || key.contains("learning") -> Icons.Filled.School
        key.contains("gift") -> Icons.Filled.CardGiftcard
        else -> Icons.Filled.Category
    }
}

/**
 * A stored color wins when set, and zero counts as unset, just like null. The fallback reads only
 * the category name, never an icon key.
 */
fun getCategoryColor(colorHex: Long?, categoryName: String?): Color {
    if (colorHex != null && colorHex != 0L) {
        // Color(Long) reads the value as packed 0xAARRGGBB, so the alpha byte is part of the
        // stored number.
        return Color(colorHex)
    }
    val cat = categoryName?.lowercase() ?: ""
    return when {
        cat.contains("food") -> CatFood
        cat.contains("income") -> CatIncome
        cat.contains("living") -> CatLiving
        cat.contains("giving") -> CatGiving
        // As in the icon lookup, "transport" is checked before "sport" because it contains that
        // word.
        cat.contains("transport") -> CatTransport
        cat.contains("entertainment") -> CatEntertainment
        cat.contains("tech") -> CatTech
        cat.contains("sport") -> CatSport
        cat.contains("pet") -> CatPet
        cat.contains("health") -> CatHealth
        cat.contains("tax") || cat.contains("insurance") -> CatTaxes
        cat.contains("household") -> CatHousehold
        cat.contains("donation") -> Color(0xFF14B8A6)
        cat.contains("clothing") -> CatClothing
        cat.contains("travel") -> Color(0xFF0EA5E9)
        cat.contains("beauty") -> CatBeauty
        cat.contains("learning") -> CatLearning
        else -> CatOthers
    }
}

@Composable
fun CategoryIconBadge(
    category: String,
    iconKey: String? = null,
    colorHex: Long? = null,
    size: Dp = 40.dp,
    iconSize: Dp = 20.dp,
    modifier: Modifier = Modifier
) {
    // Both lookups get the same name, so a badge with no stored key or color is chosen from the
    // name alone.
    val baseColor = getCategoryColor(colorHex, category)
    val icon = getCategoryIcon(iconKey, category)
    // The caller's modifier comes first. The size is set before the circle clip and the background
    // is drawn after it, so the fill is round. At 0.18 alpha the fill is a faint version of the
    // icon's own tint.
    Box(
        modifier = modifier
            .size(size)
            .clip(CircleShape)
            .background(baseColor.copy(alpha = 0.18f)),
        contentAlignment = Alignment.Center
    ) {
        // The category name is also the content description that accessibility services read out.
        Icon(
            imageVector = icon,
            contentDescription = category,
            modifier = Modifier.size(iconSize),
            tint = baseColor
        )
    }
}
