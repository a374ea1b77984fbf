package com.example.data.repository

import com.example.data.remote.AuthManager

internal suspend fun FinanceRepository.mergeHashtagsBlock(sourceTag: String, targetTag: String) {
    val currentUid = AuthManager.getCurrentUserId()

    val normalizedSource = if (sourceTag.startsWith("#")) sourceTag else "#$sourceTag"
    val normalizedTarget = if (targetTag.startsWith("#")) targetTag else "#$targetTag"

    // Merging reuses the rename path, moving sourceTag onto targetTag as passed in.
    renameHashtag(sourceTag, targetTag)
}
