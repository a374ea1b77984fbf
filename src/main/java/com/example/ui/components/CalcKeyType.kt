/*
 * Roles a calculator key can have, from digits to equals.
 */
package com.example.ui.components

internal enum class CalcKeyType {
    NUMBER, OPERATOR, CLEAR, BACKSPACE, PARENS, EQUALS
}
