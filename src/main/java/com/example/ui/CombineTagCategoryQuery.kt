/*
 * Bundles tag, category and query into one Triple, keeping nulls.
 */
package com.example.ui

internal val tagCategoryQuery: suspend (String?, String?, String?) -> Triple<String?, String?, String?> = { tag, category, query ->
    Triple(tag, category, query)
}
