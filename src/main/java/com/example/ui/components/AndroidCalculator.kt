/*
 * Draws a calculator keypad in Compose that edits an expression string owned by the caller.
 * AndroidCalculator lays out a fixed grid of CalcKey values, draws each with AndroidCalcButton,
 * and sends every click to handleKeyPress. handleKeyPress builds the next expression from the
 * current one and hands it back through onExpressionChange, so the caller must pass that new
 * string back in as expression before the next press can see it. The equals key evaluates through
 * AndroidMathEvaluator, pushes the formatted result, then calls onConfirmAndCollapse. Button
 * colors come from brand constants and from whether the theme surface is dark.
 */
package com.example.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.ACTIVE_BRAND
import com.example.ui.theme.AppBrand
import com.example.ui.theme.USE_NEW_BRAND
import com.example.ui.theme.CalcEqualGreen
import com.example.ui.theme.CalcNumBg
import com.example.ui.theme.CalcNumBgLight
import com.example.ui.theme.CalcOpBg
import com.example.ui.theme.CalcOpBgLight
import com.example.ui.theme.CalcSpecialBgLight
import com.example.ui.theme.CalcSpecialRed
import com.example.ui.theme.ForestCalcNumBg
import com.example.ui.theme.ForestCalcNumBgLight
import com.example.ui.theme.ForestCalcOpBg
import com.example.ui.theme.ForestCalcOpBgLight
import com.example.ui.theme.ObsidianCalcNumBg
import com.example.ui.theme.ObsidianCalcNumBgLight
import com.example.ui.theme.ObsidianCalcOpBg
import com.example.ui.theme.ObsidianCalcOpBgLight

import java.util.Locale

@Composable
fun AndroidCalculator(
    expression: String,
    onExpressionChange: (String) -> Unit,
    onConfirmAndCollapse: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Compute live evaluated value
    val liveValue = remember(expression) {
        AndroidMathEvaluator.evaluate(expression)
    }

    // Format result value (two decimal places if not a whole number)
    val formattedSubtotal = remember(liveValue) {
        if (liveValue % 1.0 == 0.0) {
            liveValue.toLong().toString()
        } else {
            String.format(Locale.US, "%.2f", liveValue)
        }
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surface,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.30f))
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 8.dp, vertical = 4.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // Button Grid
            val buttonRows = listOf(
                listOf(
                    CalcKey("C", CalcKeyType.CLEAR),
                    CalcKey("⌫", CalcKeyType.BACKSPACE),
                    CalcKey("%", CalcKeyType.OPERATOR),
                    CalcKey("÷", CalcKeyType.OPERATOR)
                ),
                listOf(
                    CalcKey("7", CalcKeyType.NUMBER),
                    CalcKey("8", CalcKeyType.NUMBER),
                    CalcKey("9", CalcKeyType.NUMBER),
                    CalcKey("×", CalcKeyType.OPERATOR)
                ),
                listOf(
                    CalcKey("4", CalcKeyType.NUMBER),
                    CalcKey("5", CalcKeyType.NUMBER),
                    CalcKey("6", CalcKeyType.NUMBER),
                    CalcKey("−", CalcKeyType.OPERATOR)
                ),
                listOf(
                    CalcKey("1", CalcKeyType.NUMBER),
                    CalcKey("2", CalcKeyType.NUMBER),
                    CalcKey("3", CalcKeyType.NUMBER),
                    CalcKey("+", CalcKeyType.OPERATOR)
                ),
                listOf(
                    CalcKey("( )", CalcKeyType.PARENS),
                    CalcKey("0", CalcKeyType.NUMBER),
                    CalcKey(".", CalcKeyType.NUMBER),
                    CalcKey("=", CalcKeyType.EQUALS)
                )
            )

            // Five rows of four keys with 7dp gaps both ways; the row order here is the on-screen
            // order.
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(7.dp)
            ) {
                buttonRows.forEach { rowKeys ->
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(7.dp)
                    ) {
                        rowKeys.forEach { key ->
                            val handleKeyPress = remember(key, expression, onExpressionChange, onConfirmAndCollapse) {
                                {
                                    // The remember is keyed on expression so each lambda captures
                                    // the latest string; without that key a click would build on a
                                    // stale expression and drop earlier presses.
                                    handleKeyPress(
                                        key = key,
                                        currentExpr = expression,
                                        onUpdate = onExpressionChange,
                                        onConfirmAndCollapse = onConfirmAndCollapse
                                    )
                                }
                            }
                            // weight(1f) on every key splits each four-key row into equal widths.
                            AndroidCalcButton(
                                key = key,
                                onClick = handleKeyPress,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun AndroidCalcButton(
    key: CalcKey,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // A surface with luminance below 0.5 counts as dark and picks the dark palette variants below.
    val surfaceIsDark = MaterialTheme.colorScheme.surface.luminance() < 0.5f

    // This when is used as a value with no else branch, so adding a CalcKeyType or AppBrand
    // constant will not compile until a color is chosen here.
    val containerColor = when (key.type) {
        CalcKeyType.EQUALS -> if (USE_NEW_BRAND) MaterialTheme.colorScheme.primary else CalcEqualGreen
        CalcKeyType.OPERATOR -> {
            when (ACTIVE_BRAND) {
                // SHIBA takes theme roles while the other brands take fixed color constants in a
                // dark or light variant.
                AppBrand.SHIBA -> MaterialTheme.colorScheme.secondaryContainer
                AppBrand.OBSIDIAN -> if (surfaceIsDark) ObsidianCalcOpBg else ObsidianCalcOpBgLight
                AppBrand.FOREST -> if (surfaceIsDark) ForestCalcOpBg else ForestCalcOpBgLight
                AppBrand.EMERALD -> if (surfaceIsDark) CalcOpBg else CalcOpBgLight
            }
        }
        // Clear and backspace do not vary by brand: CalcOpBg on dark surfaces, CalcSpecialBgLight
        // on light ones.
        CalcKeyType.CLEAR, CalcKeyType.BACKSPACE -> if (surfaceIsDark) CalcOpBg else CalcSpecialBgLight
        CalcKeyType.NUMBER, CalcKeyType.PARENS -> {
            when (ACTIVE_BRAND) {
                AppBrand.SHIBA -> MaterialTheme.colorScheme.surfaceVariant
                AppBrand.OBSIDIAN -> if (surfaceIsDark) ObsidianCalcNumBg else ObsidianCalcNumBgLight
                AppBrand.FOREST -> if (surfaceIsDark) ForestCalcNumBg else ForestCalcNumBgLight
                AppBrand.EMERALD -> if (surfaceIsDark) CalcNumBg else CalcNumBgLight
            }
        }
    }

    val contentColor = when (key.type) {
        CalcKeyType.EQUALS -> if (USE_NEW_BRAND) MaterialTheme.colorScheme.onPrimary else Color.White
        CalcKeyType.OPERATOR -> {
            // Operator glyphs use onSurface under SHIBA and the primary color under every other
            // brand.
            if (ACTIVE_BRAND == AppBrand.SHIBA) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.primary
            }
        }
        CalcKeyType.CLEAR, CalcKeyType.BACKSPACE -> CalcSpecialRed
        CalcKeyType.NUMBER, CalcKeyType.PARENS -> MaterialTheme.colorScheme.onSurface
    }

    // clip comes before background and clickable, so both the fill and the press ripple keep the
    // 20dp rounded shape; the test tag embeds the raw label, e.g. "calc_btn_7" or "calc_btn_( )".
    Box(
        modifier = modifier
            .height(48.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(color = containerColor)
            .clickable(onClick = onClick)
            .testTag("calc_btn_${key.label}"),
        contentAlignment = Alignment.Center
    ) {
        // Backspace shows an icon, so its "⌫" label appears only in the test tag.
        if (key.type == CalcKeyType.BACKSPACE) {
            Icon(
                imageVector = Icons.Filled.Backspace,
                contentDescription = "Backspace",
                modifier = Modifier.size(20.dp),
                tint = contentColor
            )
        } else {
            Text(
                text = key.label,
                color = contentColor,
                style = MaterialTheme.typography.titleMedium.copy(
                    fontSize = if (key.label == "( )") 13.sp else 19.sp,
                    fontWeight = if (key.type == CalcKeyType.EQUALS || key.type == CalcKeyType.OPERATOR) FontWeight.Bold else FontWeight.Medium
                )
            )
        }
    }
}

/**
 * Works out the next expression from the key and the current string and reports it only through
 * onUpdate; nothing is stored here, so every branch depends on the caller feeding the result back.
 */
private fun handleKeyPress(
    key: CalcKey,
    currentExpr: String,
    onUpdate: (String) -> Unit,
    onConfirmAndCollapse: () -> Unit = {}
) {
    // Trimming keeps trailing whitespace from hiding the real last character, and every branch
    // builds its output from this trimmed copy.
    val expr = currentExpr.trim()

    when (key.type) {
        CalcKeyType.EQUALS -> {
            val evaluated = AndroidMathEvaluator.evaluate(expr)
            // The whole-number check prints integers without decimals and rounds others to two
            // places, e.g. "6×2" gives 12.0 and "12", while "7÷2" gives 3.5 and "3.50"; NaN or
            // infinite results go to the format branch because their remainder is NaN.
            val resultStr = if (evaluated % 1.0 == 0.0) {
                evaluated.toLong().toString()
            } else {
                String.format(Locale.US, "%.2f", evaluated)
            }
            // The result is pushed before the collapse callback runs, so the caller already holds
            // the final value when it collapses.
            onUpdate(resultStr)
            onConfirmAndCollapse()
        }
        CalcKeyType.OPERATOR -> {
            val label = key.label
            // Percent is a postfix mark: "50" becomes "50%", while "5+" or an empty string is left
            // unchanged, and the return keeps it out of the operator replacement below.
            if (label == "%") {
                // Percent only applies directly after a digit
                if (expr.isNotEmpty() && expr.last().isDigit()) {
                    onUpdate(expr + "%")
                }
                return
            }

            // A trailing operator is swapped rather than stacked, so "5+" then "×" gives "5×";
            // after a digit, "(" or "%" the operator is simply appended, and "0" then "+" gives
            // "0+".
            val lastChar = expr.lastOrNull()
            
            // Replace a trailing operator instead of stacking operators
            if (lastChar != null && isOperator(lastChar)) {
                val stripped = expr.dropLast(1)
                onUpdate(stripped + label)
            } else {
                onUpdate(expr + label)
            }
        }
        CalcKeyType.CLEAR -> {
            // Clear resets to "0" rather than an empty string; the next digit press then replaces
            // that lone "0".
            onUpdate("0")
        }
        CalcKeyType.BACKSPACE -> {
            // A one-character expression always falls back to "0" instead of becoming empty.
            // Longer ones lose their last character and then any spaces it exposed, e.g. "3 +"
            // becomes "3".
            if (expr.length > 1) {
                val stripped = expr.dropLast(1).trimEnd()
                onUpdate(if (stripped.isEmpty()) "0" else stripped)
            } else {
                onUpdate("0")
            }
        }
        CalcKeyType.NUMBER -> {
            val label = key.label
            if (label == ".") {
                // Allow only one decimal point per number token
                val lastToken = expr.split("+", "−", "×", "÷", "(", ")", "%").lastOrNull() ?: ""
                if (!lastToken.contains(".")) {
                    // Prefix a leading 0 when no digit precedes the point
                    if (expr.isEmpty() || !expr.last().isDigit()) {
                        onUpdate(expr + "0.")
                    } else {
                        onUpdate(expr + ".")
                    }
                }
            } else {
                // Only an expression that is exactly "0" is replaced, so "0" then "5" gives "5",
                // but "10" then "0" gives "100".
                if (expr == "0") {
                    onUpdate(label)
                } else {
                    onUpdate(expr + label)
                }
            }
        }
        CalcKeyType.PARENS -> {
            var openCount = expr.count { it == '(' }
            var closeCount = expr.count { it == ')' }
            val lastChar = expr.lastOrNull()

            // The key closes a group when more "(" than ")" are open and the last character can
            // end an operand, e.g. "(2+3" becomes "(2+3)".
            if (openCount > closeCount && lastChar != null && (lastChar.isDigit() || lastChar == ')')) {
                onUpdate(expr + ")")
            } else if (expr == "0") {
                onUpdate("(")
            } else if (lastChar != null && (lastChar.isDigit() || lastChar == ')')) {
                onUpdate(expr + "×(")
            } else {
                onUpdate(expr + "(")
            }
        }
    }
}

/**
 * This check accepts both the display glyphs and the ASCII + - * / forms, while "%", "(", ")" and
 * "." do not count as operators.
 */
internal fun isOperator(c: Char): Boolean {
    return c == '+' || c == '−' || c == '×' || c == '÷' || c == '-' || c == '*' || c == '/'
}
