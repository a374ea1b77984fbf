/*
 * As a no-argument callback, puts its captured category into the shared categoryToDelete state,
 * replacing any value set earlier.
 */
package com.example.ui.screens.management

import androidx.compose.runtime.MutableState
import com.example.data.model.CategoryEntity

internal class CategoryDeleteClickAction(private val cat: CategoryEntity, private val categoryToDelete: MutableState<CategoryEntity>) : () -> Unit {
    override fun invoke() {
        categoryToDelete.value = cat
    }
}
