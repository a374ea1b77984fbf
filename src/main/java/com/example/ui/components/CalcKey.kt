/*
 * Pairs a calculator key's label with its kind.
 */
package com.example.ui.components

internal data class CalcKey(val label: String, val type: CalcKeyType)
