/*
 * Pairs a tag with its count for the filter options.
 */
package com.example.ui.filters

data class FilterTagOption(val tag: String, val count: Int)
