/*
 * Defines three flow choices: all entries, expense entries only, or income entries only.
 */
package com.example.ui.filters

enum class FlowType { ALL, EXPENSE, INCOME }
