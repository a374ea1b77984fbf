/*
 * Writes each list of a guest import plan through its DAO; importGuestDataToUserBlock runs this
 * inside one database transaction.
 */
package com.example.data.repository

internal suspend fun FinanceRepository.insertGuestImportPlan(plan: GuestImportPlan) {
    transactionDao.insertAll(plan.transactionsToInsert)
    categoryDao.insertAll(plan.categoriesToInsert)
    placeDao.insertAll(plan.placesToInsert)
    hashtagDao.insertAll(plan.hashtagsToInsert)
    recurringTransactionDao.insertAll(plan.recurringToInsert)
}
