package com.example.data.repository

import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabaseHashtagDto
import java.util.Locale

class MetadataSyncService(
    private val api: SupabaseApiService
) {

    private companion object {
        /**
         * Only a page of exactly this many rows triggers another fetch.
         */
        private const val PAGE_SIZE = 1000
    }

    /**
     * Fetches every hashtag page by page and keeps only the rows owned by [userId].
     * Paging is driven by the size of the unfiltered response: a full page means
     * there may be more rows, a short page means the end.
     */
    private suspend fun fetchHashtags(userId: String): List<SupabaseHashtagDto> {
        val all = mutableListOf<SupabaseHashtagDto>()
        var offset = 0
        while (true) {
            val page = api.getHashtags(limit = PAGE_SIZE, offset = offset)
            all.addAll(page.filter { it.userId == userId })
            // Advance by the unfiltered page size, not the filtered count, so rows owned by other
            // users still move the offset.
            offset += page.size
            // A short or empty page ends the loop.
            if (page.size != PAGE_SIZE) break
        }
        return all
    }

    /** Case- and whitespace-insensitive form of a tag name. */
    private fun normalizedTag(name: String): String = name.trim().lowercase(Locale.ROOT)
}
