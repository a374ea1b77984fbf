package com.example.ui

/**
 * Called when network becomes available to trigger pending sync operations.
 */
fun MainViewModel.retryPendingSync() {
    retrySyncIfPending()
}
