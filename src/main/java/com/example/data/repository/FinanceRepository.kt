/*
 * Keeps each account's transactions, categories, places, hashtags and recurring items in Room,
 * with every row tied to a user id, and mirrors signed-in accounts to Supabase while "local_guest"
 * stays on the device. Writes mark their row isSynced = false, and edits and reorders of
 * transactions also start a detached push. syncWithSupabase pushes what is still unsynced, replays
 * deletions, pulls and merges the remote transactions, and then hands the metadata tables to
 * metadataSyncService. Deleted transaction uuids are kept per user in syncPrefs until the cloud
 * stops returning them. settleAdvance, updateTransactionSync and deleteTransaction call
 * recomputeAdvanceStatus afterwards. Many methods read the user from AuthManager at call time, so
 * they act on whoever is signed in then.
 */
package com.example.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.room.withTransaction
import com.example.data.AppDatabase
import com.example.data.SampleDataProvider
import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import com.example.data.remote.AuthManager
import com.example.data.remote.SupabaseApiService
import com.example.data.remote.SupabaseClient
import com.example.data.remote.SupabaseTransactionDto
import java.time.Instant
import java.time.LocalDate
import java.time.YearMonth
import java.util.UUID
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Room storage per account, with Supabase sync for signed-in accounts. The guest account
 * (`local_guest`) stays local.
 */
class FinanceRepository(internal val database: AppDatabase, context: Context) {
    internal val transactionDao = database.transactionDao()
    internal val categoryDao = database.categoryDao()
    internal val placeDao = database.placeDao()
    internal val hashtagDao = database.hashtagDao()
    internal val recurringTransactionDao = database.recurringTransactionDao()

    // Read on each use, so a client rebuilt after sign-in is picked up.
    internal val api: SupabaseApiService get() = SupabaseClient.api

    /**
     * Given a lambda rather than a built client, so the service can reach the client that
     * SupabaseClient rebuilds when its settings change.
     */
    internal val metadataSyncService = MetadataSyncService(
        context, { SupabaseClient.api }, categoryDao, placeDao, hashtagDao, recurringTransactionDao,
    )

    // Tombstones of deleted transactions, per user, so a sync does not pull them back.
    private val syncPrefs: SharedPreferences =
        context.getSharedPreferences("cocobu_sync_prefs", Context.MODE_PRIVATE)

    /**
     * Null until the first sync. syncWithSupabase then sets it to the progress text, the summary
     * or the failure message. It is internal, so other code in the module can set it too.
     */
    internal val _syncStatus = MutableStateFlow<String?>(null)
    val syncStatus: StateFlow<String?> = _syncStatus.asStateFlow()
    /**
     * True while a sync runs. A second call without force returns at once instead of overlapping.
     */
    private val _isSyncing = MutableStateFlow(false)
    val isSyncing: StateFlow<Boolean> = _isSyncing.asStateFlow()
    /**
     * True only after a sync that raised no exception and had no failed metadata table.
     */
    var lastSyncSucceeded: Boolean = false
        private set

    // ── Flows per user ───────────────────────────────────────────────────────

    fun getTransactionsFlow(userId: String): Flow<List<TransactionEntity>> =
        transactionDao.getTransactionsByUser(userId)

    fun getCategoriesFlow(userId: String): Flow<List<CategoryEntity>> =
        categoryDao.getCategoriesByUser(userId)

    fun getPlacesFlow(userId: String): Flow<List<PlaceEntity>> = placeDao.getPlacesByUser(userId)

    // Ordered by orderIndex, which reorderHashtags rewrites.
    fun getHashtagsFlow(userId: String): Flow<List<HashtagEntity>> =
        hashtagDao.getHashtagsByUser(userId).map { list -> list.sortedBy { it.orderIndex } }

    fun getRecurringTransactionsFlow(userId: String): Flow<List<RecurringTransactionEntity>> =
        recurringTransactionDao.getRecurringByUser(userId)

    // ── Transactions ─────────────────────────────────────────────────────────

    suspend fun insertTransaction(transaction: TransactionEntity) = insertTransactionEntity(transaction)

    suspend fun updateTransaction(transaction: TransactionEntity) = updateTransactionSync(transaction)

    suspend fun updateDayOrder(dayTransactionsInNewOrder: List<TransactionEntity>) =
        updateDayOrderSync(dayTransactionsInNewOrder)

    internal suspend fun updateTransactionSync(transaction: TransactionEntity) {
        // The row is saved as unsynced first, so it stays flagged if the later push fails.
        val updated = transaction.copy(isSynced = false)
        // Saved before the recompute, because recomputeAdvanceStatus reads the settlements from
        // the database and must see this row's new amount.
        transactionDao.update(updated)
        // A settlement recomputes its advance, and an edited advance its own status; a blank uuid
        // means no advance to recompute.
        val advanceUuid = if (updated.isAdvance) updated.uuid else updated.linkedAdvanceUuid
        if (advanceUuid.isNotBlank()) {
            recomputeAdvanceStatus(advanceUuid)
        }
        // Supabase update if logged in
        val currentUid = AuthManager.getCurrentUserId()
        // The guest never pushes, so its edit stays local with isSynced = false.
        if (currentUid != "local_guest") {
            // The push is detached, so the caller does not wait for the remote write.
            CoroutineScope(Dispatchers.IO).launch {
                // The stored row carries the recomputed status.
                pushTransaction(transactionDao.getById(updated.id) ?: updated, currentUid)
            }
        }
    }

    /**
     * Rewrites the timestamps of one day's rows so that sorting by time reproduces the given order.
     */
    internal suspend fun updateDayOrderSync(dayTransactionsInNewOrder: List<TransactionEntity>) {
        // An empty list writes nothing and starts no push.
        if (dayTransactionsInNewOrder.isEmpty()) return
        // For three rows, the first gets baseTime and the third gets baseTime minus 2000 ms.
        val baseTime = System.currentTimeMillis()
        // Earlier positions get later timestamps, one second apart
        val updated = dayTransactionsInNewOrder.mapIndexed { i, t ->
            t.copy(timestamp = baseTime - i * 1000L)
        }
        // Only the timestamps change, and the order within the day rests entirely on these values.
        transactionDao.updateAll(updated)
        val uid = AuthManager.getCurrentUserId()
        if (uid != "local_guest") {
            // The remote push is detached and not awaited, so this returns once the local update is
            // saved.
            CoroutineScope(Dispatchers.IO).launch {
                pushDayOrder(updated)
            }
        }
    }

    /**
     * Looked up under the current user first. An id that is unknown or belongs to another account
     * returns without deleting anything. The row is kept for the advance and tombstone steps
     * below.
     */
    suspend fun deleteTransaction(id: Long) {
        val uid = AuthManager.getCurrentUserId()
        val tx = transactionDao.getByIdForUser(id, uid) ?: return
        transactionDao.deleteByIdForUser(id, uid)
        // Deleting a settlement reopens its advance.
        if (tx.linkedAdvanceUuid.isNotBlank()) recomputeAdvanceStatus(tx.linkedAdvanceUuid)
        // A no-op for the guest. Otherwise the uuid is tombstoned before the remote delete.
        deleteRemote(uid, listOf(tx))
    }

    /** Records a settlement of [amount] against the advance [originalUuid] and updates its status. */
    suspend fun settleAdvance(originalUuid: String, amount: Double, date: String, note: String = "") {
        // An unknown advance uuid books nothing.
        val advance = transactionDao.getByUuid(originalUuid) ?: return
        // Null when the date does not parse. In that case month and year fall back to the
        // advance's own.
        val day = parseDay(date)
        insertTransactionEntity(
            TransactionEntity(
                userId = advance.userId,
                date = date,
                place = advance.place,
                category = advance.category,
                item = "Settlement for: ${advance.item}",
                amount = abs(amount),
                note = note,
                linkedAdvanceUuid = originalUuid,
                month = day?.monthValue ?: advance.month,
                year = day?.year ?: advance.year,
            )
        )
        // Runs after the insert, so the new settlement is part of the sum.
        recomputeAdvanceStatus(originalUuid)
    }

    /** Deletes an advance together with its settlements. */
    suspend fun deleteAdvancePayment(originalUuid: String) {
        val uid = AuthManager.getCurrentUserId()
        // The advance itself, if it still exists, plus every settlement that points at it.
        val rows = listOfNotNull(transactionDao.getByUuid(originalUuid)) +
            transactionDao.getSettlementsForAdvance(originalUuid)
        // Only rows owned by the current user are deleted and tombstoned.
        val own = rows.filter { it.userId == uid }
        own.forEach { transactionDao.deleteByIdForUser(it.id, uid) }
        deleteRemote(uid, own)
    }

    /** SETTLED once the settlements cover the advance, else PENDING. */
    internal suspend fun recomputeAdvanceStatus(advanceUuid: String) {
        // A missing advance, for example one already deleted, leaves nothing to update.
        val advance = transactionDao.getByUuid(advanceUuid) ?: return
        val paid = transactionDao.getSettlementsForAdvance(advanceUuid).sumOf { abs(it.amount) }
        // Both sides are compared unsigned. An advance stored as -1000 with settlements of 400 and
        // 600 gives paid 1000 >= 1000, so it is SETTLED; with only the 400 it stays PENDING. With
        // no settlements paid is 0, which is SETTLED only for an advance of 0.
        val status = if (paid >= abs(advance.amount)) "SETTLED" else "PENDING"
        // Written only when the status changes, so an unchanged advance is not flagged unsynced
        // again.
        if (advance.advanceStatus != status) {
            transactionDao.update(advance.copy(advanceStatus = status, isSynced = false))
        }
    }

    private suspend fun deleteRemote(uid: String, rows: List<TransactionEntity>) {
        if (uid == "local_guest" || rows.isEmpty()) return
        val key = "deleted_transaction_uuids_$uid"
        // The stored set is merged with the new uuids and written back whole. Because
        // getDeletedUuids returns a copy, the set handed out by SharedPreferences is never changed
        // in place.
        val tombstones = getDeletedUuids(uid).toMutableSet()
        tombstones += rows.map { it.uuid }
        syncPrefs.edit().putStringSet(key, tombstones).apply()
        // The tombstones are saved before these remote deletes. If the deletes fail, the rows
        // still stay out of the next pull, and syncWithSupabase retries them.
        rows.forEach { DeleteTransactionSyncBlock(this, it)() }
    }

    /**
     * A missing key gives an empty set. toSet makes a copy that is detached from the set
     * SharedPreferences holds.
     */
    internal fun getDeletedUuids(uid: String): Set<String> =
        syncPrefs.getStringSet("deleted_transaction_uuids_$uid", emptySet()).orEmpty().toSet()

    // ── Categories and places ────────────────────────────────────────────────

    suspend fun insertCategory(category: CategoryEntity) {
        // The row always goes to the signed-in account, whatever userId the argument carries.
        categoryDao.insert(category.copy(userId = AuthManager.getCurrentUserId(), isSynced = false))
    }

    suspend fun updateCategory(category: CategoryEntity) {
        // Keeps the row's userId and only resets the sync flag.
        categoryDao.update(category.copy(isSynced = false))
    }

    suspend fun deleteCategory(id: Long) {
        val uid = AuthManager.getCurrentUserId()
        // Scoped to the current user, so an id belonging to another account is ignored.
        val category = categoryDao.getByIdForUser(id, uid) ?: return
        categoryDao.deleteByIdForUser(id, uid)
        // The deletion is recorded only for signed-in accounts, because the guest never syncs.
        if (uid != "local_guest") metadataSyncService.recordDeletion(MetadataTable.CATEGORIES, uid, category.uuid)
    }

    suspend fun insertPlace(place: PlaceEntity) = insertPlaceEntity(place)

    suspend fun updatePlace(place: PlaceEntity) {
        placeDao.update(place.copy(isSynced = false))
    }

    /** Deletes the place and every other row of the same name; the name stays excluded from sync. */
    suspend fun deletePlace(id: Long) {
        val uid = AuthManager.getCurrentUserId()
        val place = placeDao.getByIdForUser(id, uid) ?: return
        // Names match trimmed and case-insensitively, so deleting "Cafe " also removes "cafe" and
        // " CAFE".
        val name = place.name.trim().lowercase()
        val matches = placeDao.getPlacesByUser(uid).first().filter { it.name.trim().lowercase() == name }
        if (uid != "local_guest") {
            // Each match's uuid is recorded before the local rows are removed.
            matches.forEach { metadataSyncService.recordDeletion(MetadataTable.PLACES, uid, it.uuid) }
            metadataSyncService.excludePlaceName(uid, place.name)
        }
        DeletePlaceMatchesBlock(matches, this, uid)()
    }

    /** Deletes only [duplicate], whose name [kept] keeps; a sync then drops its cloud row. */
    suspend fun deleteDuplicatePlace(duplicate: PlaceEntity, kept: PlaceEntity) {
        val uid = AuthManager.getCurrentUserId()
        // No deletion is recorded when both rows share a uuid, because that uuid also belongs to
        // the kept row.
        if (uid != "local_guest" && duplicate.uuid != kept.uuid) {
            metadataSyncService.recordDeletion(MetadataTable.PLACES, uid, duplicate.uuid)
        }
        // Only this one row is deleted. Other rows with the same name stay, unlike in deletePlace.
        placeDao.deleteByIdForUser(duplicate.id, uid)
    }

    // ── Hashtags ─────────────────────────────────────────────────────────────

    suspend fun insertHashtag(name: String) = insertHashtagBlock(name)

    suspend fun renameHashtag(oldTag: String, newTag: String) = RenameHashtag(this, oldTag, newTag).run()

    suspend fun mergeHashtags(sourceTag: String, targetTag: String) = mergeHashtagsBlock(sourceTag, targetTag)

    suspend fun deleteHashtag(tag: String) = DeleteHashtagBlock(tag, this)()

    suspend fun reorderHashtags(tagsInNewOrder: List<String>) = ReorderHashtagsCoroutine(tagsInNewOrder, this)()

    // ── Recurring transactions ───────────────────────────────────────────────

    suspend fun insertRecurringTransaction(item: RecurringTransactionEntity) {
        // Assigned to the signed-in account and flagged for the next sync.
        recurringTransactionDao.insert(item.copy(userId = AuthManager.getCurrentUserId(), isSynced = false))
    }

    suspend fun updateRecurringTransaction(item: RecurringTransactionEntity) {
        recurringTransactionDao.update(item.copy(isSynced = false))
    }

    suspend fun deleteRecurringTransaction(id: Long) {
        val uid = AuthManager.getCurrentUserId()
        val item = recurringTransactionDao.getByIdForUser(id, uid) ?: return
        recurringTransactionDao.deleteByIdForUser(id, uid)
        if (uid != "local_guest") {
            metadataSyncService.recordDeletion(MetadataTable.RECURRING_TRANSACTIONS, uid, item.uuid)
        }
    }

    /**
     * Books every enabled item for [year]/[month] once. An item is skipped when the month is
     * already marked on it (unless [isForceOverride]) or a matching transaction exists that month.
     */
    suspend fun executeRecurringTransactionsForMonth(
        year: Int,
        month: Int,
        isForceOverride: Boolean = false,
    ): FixedExpensesExecutionResult {
        // Takes only the current user's enabled items. The skip and booking rules live in
        // bookRecurring.
        val items = recurringTransactionDao.getEnabledRecurring(AuthManager.getCurrentUserId())
        return bookRecurring(year, month, items, isForceOverride)
    }

    /** Books the enabled items whose day of this month has come and that are not yet booked. */
    suspend fun executeDueRecurringTransactionsForToday(): FixedExpensesExecutionResult {
        val today = LocalDate.now()
        val lastDay = YearMonth.from(today).lengthOfMonth()
        // Days are clamped to the month. An item set for day 31 becomes due on the 30th in a
        // 30-day month, and a day of 0 or below counts as the 1st.
        val due = recurringTransactionDao.getEnabledRecurring(AuthManager.getCurrentUserId())
            .filter { it.dayOfMonth.coerceIn(1, lastDay) <= today.dayOfMonth }
        // Never forced, so an item already marked for this month is skipped.
        return bookRecurring(today.year, today.monthValue, due, false)
    }

    private suspend fun bookRecurring(
        year: Int,
        month: Int,
        items: List<RecurringTransactionEntity>,
        force: Boolean,
    ): FixedExpensesExecutionResult {
        val uid = AuthManager.getCurrentUserId()
        // A zero-padded year and month. The same text is written to lastExecutedMonthYear below
        // and compared against it.
        val monthKey = "%04d-%02d".format(year, month)
        val lastDay = YearMonth.of(year, month).lengthOfMonth()
        // Loaded once before the loop, so rows inserted during this run are not seen. Two items
        // with the same item, category and amount therefore both get booked.
        val booked = transactionDao.getTransactionsListByUser(uid).filter { it.year == year && it.month == month }
        var inserted = 0
        var skipped = 0
        val details = mutableListOf<String>()
        for (item in items) {
            // Income is compared and stored as a negative amount, the way transactions keep it.
            // For example, an income item of 3000 matches an existing row of -3000.
            val amount = if (item.isIncome) -abs(item.amount) else item.amount
            val exists = booked.any { it.item == item.item && it.category == item.category && it.amount == amount }
            // A matching existing transaction skips the item even when forced. force only ignores
            // the month marker.
            if (exists || (!force && item.lastExecutedMonthYear == monthKey)) {
                skipped++
                details += "略過 ${item.item}"
                continue
            }
            // The booking day is clamped to the month's last day, the same way
            // executeDueRecurringTransactionsForToday clamps it.
            insertTransactionEntity(
                TransactionEntity(
                    userId = uid,
                    date = "%04d/%02d/%02d".format(year, month, item.dayOfMonth.coerceIn(1, lastDay)),
                    place = item.place,
                    category = item.category,
                    item = item.item,
                    amount = amount,
                    hashtag = item.hashtag,
                    month = month,
                    year = year,
                )
            )
            // The item is marked for this month and flagged unsynced only after its transaction
            // has been inserted.
            recurringTransactionDao.update(item.copy(lastExecutedMonthYear = monthKey, isSynced = false))
            inserted++
            details += "寫入 ${item.item}"
        }
        // items.size is the total, and inserted plus skipped always equals it.
        return FixedExpensesExecutionResult(inserted, skipped, items.size, details)
    }

    // ── Seeding and resets ───────────────────────────────────────────────────

    /**
     * Gives an account with no categories, places or recurring items the defaults: the accounts
     * SampleDataProvider names get theirs, others the neutral template.
     */
    suspend fun checkAndSeedInitialData(userId: String) {
        // Each table is seeded on its own, and only when the account has no rows in it. An account
        // that has categories but no places gets only the places.
        if (categoryDao.getCountByUser(userId) == 0) {
            // Accounts named in SampleDataProvider get the categories listed under their id. Any
            // other account gets the neutral template.
            val own = SampleDataProvider.getA097Categories().filter { it.userId == userId }
            categoryDao.insertAll(own.ifEmpty { SampleDataProvider.getNeutralTemplateCategories(userId) })
        }
        if (placeDao.getCountByUser(userId) == 0) {
            placeDao.insertAll(SampleDataProvider.getNeutralPlaceDefaults().map { PlaceEntity(userId = userId, name = it) })
        }
        if (recurringTransactionDao.getCountByUser(userId) == 0) {
            // Recurring items come only from the per-account list, so other accounts stay without
            // any.
            recurringTransactionDao.insertAll(SampleDataProvider.getA097RecurringTransactions().filter { it.userId == userId })
        }
    }

    /** Replaces the current account's transactions with the sample ones. */
    suspend fun resetToSampleData() {
        val uid = AuthManager.getCurrentUserId()
        // All of the account's transactions are removed before the samples go in.
        transactionDao.deleteByUser(uid)
        SampleDataProvider.getSampleTransactions().forEach { insertTransactionEntity(it.copy(userId = uid)) }
        // Then fills any metadata table that is still empty.
        checkAndSeedInitialData(uid)
    }

    suspend fun resetGuestAccount(): Result<Unit> = runCatching {
        // The check's exception becomes the failed Result carrying this message, and nothing is
        // reset for a signed-in account.
        check(AuthManager.getCurrentUserId() == "local_guest") { "重置失敗，請確認目前為本機帳號" }
        resetGuestToNeutralTemplate()
    }

    /** Clears the guest block back to the neutral categories and places. */
    internal suspend fun resetGuestToNeutralTemplate() {
        val guest = "local_guest"
        // Runs in one database transaction, so if any step fails the guest keeps its old rows.
        database.withTransaction {
            transactionDao.deleteByUser(guest)
            categoryDao.deleteByUser(guest)
            placeDao.deleteByUser(guest)
            hashtagDao.deleteByUser(guest)
            recurringTransactionDao.deleteByUser(guest)
            checkAndSeedInitialData(guest)
        }
    }

    // ── Guest import ─────────────────────────────────────────────────────────

    /** Places and categories of the neutral template do not count as the guest's own data. */
    suspend fun getGuestDataSummary(): GuestDataSummary {
        val snapshot = guestSnapshot()
        // Compared by exact name, so a renamed template category counts as custom.
        val templateCategories = SampleDataProvider.getNeutralTemplateCategories("local_guest").map { it.name }
        val templatePlaces = SampleDataProvider.getNeutralPlaceDefaults()
        // categoryCount counts every guest category, template ones included. Only placeCount
        // leaves the template names out.
        return GuestDataSummary(
            transactionCount = snapshot.transactions.size,
            categoryCount = snapshot.categories.size,
            placeCount = snapshot.places.count { it.name !in templatePlaces },
            hashtagCount = snapshot.hashtags.size,
            recurringTransactionCount = snapshot.recurring.size,
            hasCustomCategories = snapshot.categories.any { it.name !in templateCategories },
        )
    }

    /**
     * Reads the current emission of each guest flow once.
     */
    internal suspend fun guestSnapshot(): GuestImportSnapshot {
        val guest = "local_guest"
        return GuestImportSnapshot(
            transactions = transactionDao.getTransactionsListByUser(guest),
            categories = categoryDao.getCategoriesByUser(guest).first(),
            places = placeDao.getPlacesByUser(guest).first(),
            hashtags = hashtagDao.getHashtagsByUser(guest).first(),
            recurring = recurringTransactionDao.getRecurringByUser(guest).first(),
        )
    }

    /**
     * Copies of the guest rows for [targetUserId], unsynced and under fresh uuids (settlement links
     * follow their advance). Metadata whose name the account already has is left out.
     */
    internal suspend fun buildGuestImportPlan(source: GuestImportSnapshot, targetUserId: String): GuestImportPlan {
        // Matches names trimmed and case-insensitively, so " Food" equals "food".
        fun key(name: String) = name.trim().lowercase()
        // Rows migrated from old databases share a blank uuid: each still gets its own new one.
        val newUuids = source.transactions.filter { it.uuid.isNotBlank() }.associate { it.uuid to UUID.randomUUID().toString() }
        val transactions = source.transactions.map {
            // Ids are reset to 0 and every copy is unsynced. Every transaction is copied; none is
            // dropped as a duplicate.
            it.copy(id = 0, userId = targetUserId, uuid = newUuids[it.uuid] ?: UUID.randomUUID().toString(), isSynced = false,
                linkedAdvanceUuid = newUuids[it.linkedAdvanceUuid] ?: it.linkedAdvanceUuid)
        }
        val categoryNames = categoryDao.getCategoriesByUser(targetUserId).first().map { key(it.name) }.toSet()
        // Guest rows whose name the account already has are dropped, for example a guest "Food "
        // when the account has "food". Duplicates among the guest's own rows are not dropped.
        val categories = source.categories.filter { key(it.name) !in categoryNames }
            .map { it.copy(id = 0, userId = targetUserId, uuid = UUID.randomUUID().toString(), isSynced = false) }
        val placeNames = placeDao.getPlacesByUser(targetUserId).first().map { key(it.name) }.toSet()
        val places = source.places.filter { key(it.name) !in placeNames }
            .map { it.copy(id = 0, userId = targetUserId, uuid = UUID.randomUUID().toString(), isSynced = false) }
        val tagNames = hashtagDao.getHashtagsByUser(targetUserId).first().map { key(it.name) }.toSet()
        val hashtags = source.hashtags.filter { key(it.name) !in tagNames }
            .map { it.copy(id = 0, userId = targetUserId, uuid = UUID.randomUUID().toString(), isSynced = false) }
        val recurringNames = recurringTransactionDao.getRecurringByUser(targetUserId).first().map { key(it.item) }.toSet()
        // Recurring items are matched by their item text, since they carry no name.
        val recurring = source.recurring.filter { key(it.item) !in recurringNames }
            .map { it.copy(id = 0, userId = targetUserId, uuid = UUID.randomUUID().toString(), isSynced = false) }
        // These expected uuid sets are what verifyLocalImport and verifyRemoteImport look for
        // later.
        return GuestImportPlan(
            expectedTransactionUuids = transactions.map { it.uuid }.toSet(),
            expectedCategoryUuids = categories.map { it.uuid }.toSet(),
            expectedPlaceUuids = places.map { it.uuid }.toSet(),
            expectedHashtagUuids = hashtags.map { it.uuid }.toSet(),
            expectedRecurringUuids = recurring.map { it.uuid }.toSet(),
            transactionsToInsert = transactions,
            categoriesToInsert = categories,
            placesToInsert = places,
            hashtagsToInsert = hashtags,
            recurringToInsert = recurring,
        )
    }

    internal suspend fun verifyLocalImport(targetUserId: String, plan: GuestImportPlan) {
        // Checks only that the rows are present, so extra rows in the account pass. A missing uuid
        // throws IllegalStateException.
        check(transactionDao.getTransactionsListByUser(targetUserId).map { it.uuid }.containsAll(plan.expectedTransactionUuids) &&
            categoryDao.getCategoriesByUser(targetUserId).first().map { it.uuid }.containsAll(plan.expectedCategoryUuids) &&
            placeDao.getPlacesByUser(targetUserId).first().map { it.uuid }.containsAll(plan.expectedPlaceUuids) &&
            hashtagDao.getHashtagsByUser(targetUserId).first().map { it.uuid }.containsAll(plan.expectedHashtagUuids) &&
            recurringTransactionDao.getRecurringByUser(targetUserId).first().map { it.uuid }.containsAll(plan.expectedRecurringUuids)
        ) { "Imported guest rows are missing locally" }
    }

    internal suspend fun verifyRemoteImport(plan: GuestImportPlan) {
        // Transactions are fetched in pages. The other tables come back from one request each,
        // with places and hashtags capped at 100000 rows.
        check(fetchRemoteTransactions().mapNotNull { it.id }.containsAll(plan.expectedTransactionUuids) &&
            api.getCategories().map { it.id }.containsAll(plan.expectedCategoryUuids) &&
            api.getPlaces(limit = 100000).map { it.id }.containsAll(plan.expectedPlaceUuids) &&
            api.getHashtags(limit = 100000).map { it.id }.containsAll(plan.expectedHashtagUuids) &&
            api.getRecurringTransactions().map { it.id }.containsAll(plan.expectedRecurringUuids)
        ) { "Imported guest rows did not reach the cloud" }
    }

    suspend fun importGuestDataToUser(targetUserId: String): Result<Unit> = importGuestDataToUserBlock(targetUserId)

    /** Pulls the account's data first, then seeds whatever is still empty. */
    suspend fun syncThenSeedForSignedInUser(userId: String) {
        // Syncing first lets the seed counts include rows pulled from the cloud, so an account
        // with cloud data gets no defaults.
        syncWithSupabase()
        checkAndSeedInitialData(userId)
    }

    /** The import choice after sign-in: importing copies the guest data, discarding only syncs. */
    suspend fun resolveGuestImport(targetUserId: String, importData: Boolean): Result<String> {
        // Runs for both choices. Discarding deletes nothing; the guest rows simply stay under
        // local_guest.
        syncThenSeedForSignedInUser(targetUserId)
        if (!importData) return Result.success("已捨棄訪客資料")
        // A failed import passes its failure through, and a successful one is replaced by the
        // message.
        return importGuestDataToUser(targetUserId).map { "訪客資料已匯入" }
    }

    // ── Supabase sync ────────────────────────────────────────────────────────

    /**
     * Pushes unsynced rows and deletions, pulls the account's transactions and merges them (local
     * pending edits win), then syncs the metadata tables. Errors are caught and reported in
     * [syncStatus]; the guest account never syncs.
     */
    suspend fun syncWithSupabase(force: Boolean = false) {
        val uid = AuthManager.getCurrentUserId()
        // A guest returns silently. While a sync is running, only force starts another.
        if (uid == "local_guest" || (_isSyncing.value && !force)) return
        _isSyncing.value = true
        _syncStatus.value = "同步中..."
        try {
            // Captured before any push or pull, and later handed to TransactionReplacement along
            // with the merge results.
            val uuidsBeforeFetch = transactionDao.getTransactionsListByUser(uid).map { it.uuid }.toSet()
            // Local unsynced rows go up first, before the pull fetches the server's copy.
            transactionDao.getUnsyncedTransactions(uid).forEach { pushTransaction(it, uid) }
            val tombstones = getDeletedUuids(uid)
            tombstones.forEach { uuid ->
                try {
                    // The uuid is sent as a PostgREST filter, eq.<uuid>. A failure is only logged,
                    // so one bad delete stops neither the remaining deletes nor the sync.
                    api.deleteTransaction("eq.$uuid")
                } catch (e: Exception) {
                    Log.w("FinanceRepository", "Failed to delete $uuid remotely: ${e.message}")
                }
            }
            // Drops rows of other users and rows without an id, since toEntity relies on the id
            // being non-null.
            val remote = fetchRemoteTransactions().filter { it.userId == uid && it.id != null }
            val remoteUuids = remote.mapNotNull { it.id }.toSet()
            // Keeps only the tombstones the cloud still returns. With tombstones {A, B} and a pull
            // that still contains B, the set becomes {B}; A is no longer in the cloud, so its
            // tombstone is dropped.
            syncPrefs.edit().putStringSet("deleted_transaction_uuids_$uid", tombstones.filter { it in remoteUuids }.toSet()).apply()
            val local = transactionDao.getTransactionsListByUser(uid).associateBy { it.uuid }
            // Tombstoned uuids are not merged. A matching local row supplies its Room id, and also
            // its timestamp when created_at is missing or does not parse.
            val merged = remote.filter { it.id !in tombstones }.map { it.toEntity(uid, local[it.id]) }
            // Unsynced rows the cloud has not seen, passed on separately from the merged rows.
            val localOnlyUnsynced = local.values.filter { !it.isSynced && it.uuid !in remoteUuids }
            TransactionReplacement(this, uid, merged, localOnlyUnsynced, uuidsBeforeFetch, remoteUuids)()
            // Runs after the transactions. The returned list names the metadata tables that did
            // not sync.
            val failed = metadataSyncService.sync(uid)
            lastSyncSucceeded = failed.isEmpty()
            _syncStatus.value = if (failed.isEmpty()) {
                // For example, 120 rows pulled and 125 stored locally reads 雲端已載入 120 筆資料 (共 125
                // 筆).
                formatSyncSummary(remote.size, transactionDao.getCountByUser(uid))
            } else {
                "同步未完成：${failed.joinToString { it.preferenceKey }}"
            }
        } catch (e: Exception) {
            // Any exception from the pull, the merge or the metadata sync ends up here. isSyncing
            // is cleared in finally either way.
            lastSyncSucceeded = false
            Log.e("FinanceRepository", "Sync failed: ${e.message}")
            _syncStatus.value = "同步失敗：${e.message}"
        } finally {
            _isSyncing.value = false
        }
    }

    /**
     * Requests pages of 1000 until a shorter page arrives. 2500 rows take three requests (1000,
     * 1000, 500). Exactly 2000 rows also take three, with the last one returning none.
     */
    private suspend fun fetchRemoteTransactions(): List<SupabaseTransactionDto> = buildList {
        var offset = 0
        while (true) {
            val page = api.getTransactions(offset = offset, limit = 1000)
            addAll(page)
            offset += page.size
            if (page.size != 1000) break
        }
    }

    // Remote amounts are unsigned; income comes back negative, as stored locally.
    private fun SupabaseTransactionDto.toEntity(uid: String, local: TransactionEntity?) = TransactionEntity(
        id = local?.id ?: 0,
        userId = uid,
        uuid = id!!,
        isSynced = true,
        date = date,
        place = place,
        category = category,
        item = item,
        amount = if (isIncome) -abs(amount) else amount,
        hashtag = hashtag.orEmpty(),
        note = note.orEmpty(),
        discountAmount = discountAmount ?: 0.0,
        isAdvance = isAdvance ?: false,
        advanceStatus = advanceStatus.orEmpty(),
        linkedAdvanceUuid = linkedAdvanceUuid.orEmpty(),
        month = month,
        year = year,
        timestamp = createdAt?.let { runCatching { Instant.parse(it).toEpochMilli() }.getOrNull() }
            ?: local?.timestamp ?: System.currentTimeMillis(),
        origAmount = origAmount,
        origCurrency = origCurrency,
        fxRate = fxRate,
        fxSource = fxSource,
    )

    /**
     * A date written as yyyy/MM/dd parses as ISO once the slashes are swapped for dashes. A
     * one-digit month or day, or any other form, gives null.
     */
    private fun parseDay(date: String): LocalDate? =
        runCatching { LocalDate.parse(date.replace('/', '-')) }.getOrNull()
}

/** Summary line shown after a sync. */
fun formatSyncSummary(remoteCount: Int, localCount: Int): String =
    "同步完成！雲端已載入 $remoteCount 筆資料 (共 $localCount 筆)"
