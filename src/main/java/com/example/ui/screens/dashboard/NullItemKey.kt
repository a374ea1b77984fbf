/*
 * A function that ignores its argument and returns null for every item.
 */
package com.example.ui.screens.dashboard

private object NullItemKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
