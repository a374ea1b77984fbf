/*
 * As a no-argument callback, puts its captured category into the shared categoryToEdit state,
 * replacing any value set earlier.
 */
package com.example.ui.screens.management

import androidx.compose.runtime.MutableState
import com.example.data.model.CategoryEntity

internal class CategoryEditClickAction(private val cat: CategoryEntity, private val categoryToEdit: MutableState<CategoryEntity>) : () -> Unit {
    override fun invoke() {
        categoryToEdit.value = cat
    }
}
