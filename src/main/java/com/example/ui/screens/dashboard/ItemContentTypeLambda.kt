/*
 * Maps a list index to the content type computed from the item at that index.
 */
package com.example.ui.screens.dashboard

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return contentType(items[index])
    }
}
