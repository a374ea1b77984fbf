package com.example.data.repository

import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity

// --- Snapshot delle entità ---------------------------------------------------
//
// Elenco delle entità per tipo: transazioni, categorie, luoghi, hashtag e ricorrenti.
internal data class GuestImportSnapshot(
    val transactions: List<TransactionEntity>,
    val categories: List<CategoryEntity>,
    val places: List<PlaceEntity>,
    val hashtags: List<HashtagEntity>,
    val recurring: List<RecurringTransactionEntity>,
)
