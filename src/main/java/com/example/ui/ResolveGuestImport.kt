/*
 * Answers a guest-import prompt: declining clears it, reports success, then syncs; accepting syncs
 * and imports, clearing the prompt and syncing again only on success.
 */
package com.example.ui

import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

suspend fun MainViewModel.resolveGuestImport(
    importData: Boolean,
    onComplete: (Boolean, String?) -> Unit,
    prompt: GuestImportPrompt
) {
    // coroutineScope waits for its launched children, so this returns only after background syncs
    // finish, even though onComplete has already run.
    coroutineScope {
        if (!importData) {
            _guestImportPrompt.value = null
            onComplete(true, null)
            launch { repository.syncThenSeedForSignedInUser(prompt.targetUserId) }
            return@coroutineScope
        }

        repository.syncThenSeedForSignedInUser(prompt.targetUserId)
        val importResult = repository.importGuestDataToUser(prompt.targetUserId)
        // On failure the prompt stays set and the caller gets the error's message or a fixed
        // fallback.
        importResult.fold(
            onSuccess = {
                _guestImportPrompt.value = null
                onComplete(true, null)
                launch { repository.syncWithSupabase() }
            },
            onFailure = { error ->
                onComplete(false, error.localizedMessage ?: "訪客資料匯入失敗，原始資料已保留")
            }
        )
    }
}
