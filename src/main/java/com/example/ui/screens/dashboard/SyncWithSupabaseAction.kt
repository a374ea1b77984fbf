/*
 * Zero-argument callable that starts a cloud sync through the view model's syncWithSupabase.
 */
package com.example.ui.screens.dashboard

import com.example.ui.MainViewModel

/** 手動觸發與雲端的同步。 */
internal class SyncWithSupabaseAction(
    private val viewModel: MainViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.syncWithSupabase()
    }
}
