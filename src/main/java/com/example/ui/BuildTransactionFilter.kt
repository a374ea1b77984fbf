/*
 * Unpacks the tag/category/query, year/month and date-range tuples into one
 * MainViewModel.TransactionFilter.
 */
package com.example.ui

/**
 * A null query becomes the empty string, while every other null value passes through unchanged.
 */
internal val buildTransactionFilter: suspend (
    Triple<String?, String?, String?>,
    Pair<Int?, Int?>,
    Pair<String?, String?>
) -> MainViewModel.TransactionFilter = { tagCatQuery, yearMonth, dateRange ->
        val (tags, cats, query) = tagCatQuery
        val (year, month) = yearMonth
        val (start, end) = dateRange
        MainViewModel.TransactionFilter(tags, cats, year, month, query.orEmpty(), start, end)
    }
