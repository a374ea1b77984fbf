package com.example.data.repository

import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity

// --- Plan import/sync --------------------------------------------------------
//
// Un piano di import raccoglie, per ogni tipo di entità, gli UUID attesi e le righe
// da inserire.
internal data class GuestImportPlan(
    // UUID attesi per ciascun tipo di entità.
    val expectedTransactionUuids: Set<String>,
    val expectedCategoryUuids: Set<String>,
    val expectedPlaceUuids: Set<String>,
    val expectedHashtagUuids: Set<String>,
    val expectedRecurringUuids: Set<String>,
    // Entità da inserire.
    val transactionsToInsert: List<TransactionEntity>,
    val categoriesToInsert: List<CategoryEntity>,
    val placesToInsert: List<PlaceEntity>,
    val hashtagsToInsert: List<HashtagEntity>,
    val recurringToInsert: List<RecurringTransactionEntity>,
)
