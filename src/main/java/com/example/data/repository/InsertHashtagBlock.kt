package com.example.data.repository

import com.example.data.model.HashtagEntity
import com.example.data.remote.AuthManager
import kotlinx.coroutines.flow.first

internal suspend fun FinanceRepository.insertHashtagBlock(name: String) {
    val userId = AuthManager.currentUserId
    val clean = name.trim()
    // Whitespace-only names are dropped without any error.
    if (clean.isBlank()) return
    
    // Ensure name starts with '#'
    val formattedName = if (clean.startsWith("#")) clean else "#$clean"

    // Prevent duplicates locally
    val existing = hashtagDao.getHashtagsByUser(userId).first()
    // Matching ignores case, so "#food" is skipped when "#Food" already exists.
    if (existing.none { it.name.equals(formattedName, ignoreCase = true) }) {
        // New tags go last, so a later reorder has distinct slots to hand out.
        hashtagDao.insert(HashtagEntity(userId = userId, name = formattedName, orderIndex = (existing.maxOfOrNull { it.orderIndex } ?: -1) + 1))
    }
}
