/*
 * Serves as a Compose DisposableEffect result that unregisters a lifecycle observer when disposed.
 */
package com.example.ui

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        // This class only removes the observer and never adds it.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
