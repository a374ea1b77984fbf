/*
 * Merges one hashtag into another by delegating entirely to renameHashtag.
 */
package com.example.data.repository

internal suspend fun FinanceRepository.mergeHashtagsBlock(sourceTag: String, targetTag: String) {
    renameHashtag(sourceTag, targetTag)
}
