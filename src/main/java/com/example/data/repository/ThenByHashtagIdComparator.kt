/*
 * Extends a hashtag comparator: only when it returns 0 are hashtags ordered by ascending id.
 */
package com.example.data.repository

import com.example.data.remote.SupabaseHashtagDto

internal val ThenByHashtagIdComparator: (Comparator<SupabaseHashtagDto>) -> Comparator<SupabaseHashtagDto> = { previousComparator -> Comparator { a, b -> val comp = previousComparator.compare(a, b); if (comp != 0) comp else compareValues(a.id, b.id) } }
