/*
 * Holds the state behind the app's screens and passes their actions to the finance repository and
 * the auth manager. Per-account lists come from repository flows keyed on the signed-in user id,
 * and they switch whenever currentUser emits. These lists are combined with filter, period and
 * reference-date flows to produce filtered lists, dashboard slices and stats. Theme, UI toggles
 * and filters are loaded from shared preferences at construction and written back on each change.
 * The init blocks run in source order with the property initializers: they start auth, launch the
 * startup sync and recurring-booking job, and register a network callback that onCleared later
 * removes.
 */
package com.example.ui

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AppDatabase
import com.example.data.model.AppUpdateState
import com.example.data.model.CategoryEntity
import com.example.data.model.HashtagEntity
import com.example.data.model.PlaceEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity
import com.example.data.remote.AppUser
import com.example.data.remote.AuthManager
import com.example.data.repository.FinanceRepository
import com.example.data.repository.FixedExpensesExecutionResult
import com.example.ui.components.CategoryExpenseSlice
import com.example.ui.filters.FilterState
import com.example.ui.filters.FilterStateStore
import com.example.ui.filters.FinanceStats
import com.example.ui.filters.StatsCalculator
import com.example.ui.filters.parseDate
import com.example.ui.filters.todayDate
import com.example.ui.theme.AppThemeMode
import java.util.Calendar
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The opt-in covers flatMapLatest. Every per-user data flow below uses it to cancel the previous
 * account's query when currentUser emits.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class MainViewModel(application: Application) : AndroidViewModel(application) {

    // Authentication State
    val currentUser: StateFlow<AppUser> = AuthManager.currentUser

    // Global filter state (hashtag, etc.), persisted per user
    internal val filterStore = FilterStateStore(
        application.getSharedPreferences("cocobu_filter_prefs", Context.MODE_PRIVATE),
    )
    /**
     * This is seeded from the user id current at construction. The collector in the later init
     * block loads it again on every user emission, including the first, because a StateFlow
     * replays its current value to a new collector.
     */
    internal val _filterState = MutableStateFlow(filterStore.load(currentUser.value.id))
    val filterState: StateFlow<FilterState> = _filterState.asStateFlow()

    /**
     * The search text is not part of FilterState, so filterStore never saves it and it lasts only
     * as long as this ViewModel. Both resetFilters and clearAllFilters set it back to empty.
     */
    internal val _searchQuery = MutableStateFlow("")

    // App Appearance State
    private val settingsPrefs = application.getSharedPreferences("cocobu_settings_prefs", Context.MODE_PRIVATE)
    /**
     * The current file is checked first. If it has no value, the same key in the older preferences
     * file is used, and after that DARK. A name stored only in the old file stays in effect until
     * setThemeMode writes the new file.
     */
    private val _themeMode = MutableStateFlow(
        try {
            val oldPrefs = application.getSharedPreferences("flowledger_settings_prefs", Context.MODE_PRIVATE)
            val oldMode = oldPrefs.getString("app_theme_mode", null)
            AppThemeMode.valueOf(settingsPrefs.getString("app_theme_mode", oldMode ?: AppThemeMode.DARK.name) ?: AppThemeMode.DARK.name)
        } catch (e: Exception) {
            // valueOf throws for a stored name that matches no AppThemeMode constant. Any such
            // failure falls back to DARK instead of failing construction.
            AppThemeMode.DARK
        }
    )
    val themeMode: StateFlow<AppThemeMode> = _themeMode.asStateFlow()

    /**
     * The flow is updated first, so collectors see the new mode at once, while apply() writes to
     * disk in the background. The older preferences file is only read and never written or
     * cleared.
     */
    fun setThemeMode(mode: AppThemeMode) {
        _themeMode.value = mode
        settingsPrefs.edit().putString("app_theme_mode", mode.name).apply()
    }

    // UI 設定（快速新增欄位、看板卡片與明細排序）
    private val uiPrefsStore = application.getSharedPreferences("cocobu_ui_prefs", Context.MODE_PRIVATE)
    /**
     * This must stay below uiPrefsStore, because property initializers run top to bottom and
     * loadUiPreferences reads that field.
     */
    private val _uiPreferences = MutableStateFlow(loadUiPreferences())
    val uiPreferences: StateFlow<UiPreferences> = _uiPreferences.asStateFlow()

    /**
     * Each key falls back to the data class default when absent, so a fresh install gets
     * UiPreferences() exactly.
     */
    private fun loadUiPreferences(): UiPreferences {
        val d = UiPreferences()
        // The older single expense-card toggle seeds the per-type expense toggles.
        val legacyTotalExpense = uiPrefsStore.getBoolean("dashboardShowExpenseCard", true)
        // Example: an install that only ever stored dashboardShowExpenseCard=false loads all five
        // per-type expense toggles as false. Once setUiPreference runs, each toggle has its own
        // key and the legacy key stops having any effect.
        return UiPreferences(
            quickAddShowPlaces = uiPrefsStore.getBoolean("quickAddShowPlaces", d.quickAddShowPlaces),
            quickAddShowTags = uiPrefsStore.getBoolean("quickAddShowTags", d.quickAddShowTags),
            quickAddShowNotes = uiPrefsStore.getBoolean("quickAddShowNotes", d.quickAddShowNotes),
            quickAddShowDiscount = uiPrefsStore.getBoolean("quickAddShowDiscount", d.quickAddShowDiscount),
            quickAddShowReimbursable = uiPrefsStore.getBoolean("quickAddShowReimbursable", d.quickAddShowReimbursable),
            quickAddShowForeignCurrency = uiPrefsStore.getBoolean("quickAddShowForeignCurrency", d.quickAddShowForeignCurrency),
            dashboardShowIncomeCard = uiPrefsStore.getBoolean("dashboardShowIncomeCard", d.dashboardShowIncomeCard),
            dashboardShowDailyExpense = uiPrefsStore.getBoolean("dashboardShowDailyExpense", legacyTotalExpense),
            dashboardShowFixedExpense = uiPrefsStore.getBoolean("dashboardShowFixedExpense", legacyTotalExpense),
            dashboardShowAdvanceExpense = uiPrefsStore.getBoolean("dashboardShowAdvanceExpense", legacyTotalExpense),
            dashboardShowDiscountExpense = uiPrefsStore.getBoolean("dashboardShowDiscountExpense", legacyTotalExpense),
            dashboardShowTotalExpense = uiPrefsStore.getBoolean("dashboardShowTotalExpense", legacyTotalExpense),
            dashboardShowBalanceCard = uiPrefsStore.getBoolean("dashboardShowBalanceCard", d.dashboardShowBalanceCard),
            dashboardShowSavingsRateCard = uiPrefsStore.getBoolean("dashboardShowSavingsRateCard", d.dashboardShowSavingsRateCard),
            dashboardShowCategoryChart = uiPrefsStore.getBoolean("dashboardShowCategoryChart", d.dashboardShowCategoryChart),
            dashboardShowFullYearOverview = uiPrefsStore.getBoolean("dashboardShowFullYearOverview", d.dashboardShowFullYearOverview),
            dashboardShowTopExpenses = uiPrefsStore.getBoolean("dashboardShowTopExpenses", d.dashboardShowTopExpenses),
            ledgerSortOrder = LedgerSortOrder.fromName(
                uiPrefsStore.getString("ledgerSortOrder", d.ledgerSortOrder.name)
            ),
        )
    }

    /**
     * The lambda receives the current value and returns the full replacement, e.g. setUiPreference
     * { it.copy(quickAddShowTags = false) }. Every field is rewritten on each call. A field added
     * to UiPreferences must therefore be written here and read in loadUiPreferences, or it will
     * not survive a restart.
     */
    fun setUiPreference(update: (UiPreferences) -> UiPreferences) {
        val newValue = update(_uiPreferences.value)
        _uiPreferences.value = newValue
        uiPrefsStore.edit()
            .putBoolean("quickAddShowPlaces", newValue.quickAddShowPlaces)
            .putBoolean("quickAddShowTags", newValue.quickAddShowTags)
            .putBoolean("quickAddShowNotes", newValue.quickAddShowNotes)
            .putBoolean("quickAddShowDiscount", newValue.quickAddShowDiscount)
            .putBoolean("quickAddShowReimbursable", newValue.quickAddShowReimbursable)
            .putBoolean("quickAddShowForeignCurrency", newValue.quickAddShowForeignCurrency)
            .putBoolean("dashboardShowIncomeCard", newValue.dashboardShowIncomeCard)
            .putBoolean("dashboardShowDailyExpense", newValue.dashboardShowDailyExpense)
            .putBoolean("dashboardShowFixedExpense", newValue.dashboardShowFixedExpense)
            .putBoolean("dashboardShowAdvanceExpense", newValue.dashboardShowAdvanceExpense)
            .putBoolean("dashboardShowDiscountExpense", newValue.dashboardShowDiscountExpense)
            .putBoolean("dashboardShowTotalExpense", newValue.dashboardShowTotalExpense)
            .putBoolean("dashboardShowBalanceCard", newValue.dashboardShowBalanceCard)
            .putBoolean("dashboardShowSavingsRateCard", newValue.dashboardShowSavingsRateCard)
            .putBoolean("dashboardShowCategoryChart", newValue.dashboardShowCategoryChart)
            .putBoolean("dashboardShowFullYearOverview", newValue.dashboardShowFullYearOverview)
            .putBoolean("dashboardShowTopExpenses", newValue.dashboardShowTopExpenses)
            .putString("ledgerSortOrder", newValue.ledgerSortOrder.name)
            .apply()
    }

    /**
     * Clearing the file also removes the legacy dashboardShowExpenseCard key, so the next load
     * falls back to plain defaults for every toggle.
     */
    fun resetUiPreferencesToDefault() {
        uiPrefsStore.edit().clear().apply()
        _uiPreferences.value = UiPreferences()
    }

    /**
     * This runs before repository is built below, because init blocks and property initializers
     * execute in source order.
     */
    init {
        AuthManager.init(application)
    }

    // Room repository with Supabase sync
    internal val repository = FinanceRepository(AppDatabase.getDatabase(application), application)

    // The startup coroutine below can run on to these before the constructor returns, so they are
    // declared above it.
    // 啟動時若有「今天到期且尚未入帳」的固定收支，自動入帳後在看板顯示的提示訊息
    private val _autoRecurringNotice = MutableStateFlow<String?>(null)
    val autoRecurringNotice: StateFlow<String?> = _autoRecurringNotice.asStateFlow()

    private val _appUpdateState = MutableStateFlow<AppUpdateState>(AppUpdateState.Idle)
    val appUpdateState: StateFlow<AppUpdateState> = _appUpdateState.asStateFlow()

    init {
        // Reload the persisted filters whenever the signed-in account changes.
        viewModelScope.launch {
            // This collection lasts as long as viewModelScope. On each sign-in or sign-out,
            // filterState is replaced with that user's saved filters. The previous account's
            // filters need no save here, since updateFilters already saved each change.
            currentUser.collect { user ->
                _filterState.value = filterStore.load(user.id)
            }
        }
        // Startup: sync, seed initial data, check for updates and book recurring items due today.
        viewModelScope.launch {
            // The id is read once, so an account switch while this job runs does not change which
            // branches it takes.
            val currentUid = AuthManager.currentUserId
            // The local_guest id skips the remote sync. Every other id, including the one restored
            // at startup, syncs first.
            if (currentUid != "local_guest") {
                repository.syncWithSupabase()
            }
            // Seeding waits until the sync call has returned.
            repository.checkAndSeedInitialData(currentUid)
            // checkForUpdates launches its own coroutine, so this job does not wait for the update
            // check.
            checkForUpdates(false)
            // Signed-in accounts only auto-record after a successful sync.
            val canAutoRecord = currentUid == "local_guest" || repository.lastSyncSucceeded
            val autoResult = if (canAutoRecord) {
                repository.executeDueRecurringTransactionsForToday()
            } else {
                FixedExpensesExecutionResult(0, 0, 0, emptyList())
            }
            // Only a positive inserted count posts the notice, which includes that count.
            if (autoResult.insertedCount > 0) {
                _autoRecurringNotice.value = "今日已自動入帳 ${autoResult.insertedCount} 筆固定收支"
            }
        }
    }

    // Supabase Sync Status
    val syncStatus: StateFlow<String?> = repository.syncStatus
    /**
     * Both come directly from the repository. retrySyncIfPending reads isSyncing so it does not
     * start a second sync while one is running.
     */
    val isSyncing: StateFlow<Boolean> = repository.isSyncing

    // 訪客資料匯入/捨棄對話框：登入時若本機有訪客記帳資料，由 UI 決定是否匯入
    internal val _guestImportPrompt = MutableStateFlow<GuestImportPrompt?>(null)
    /**
     * This is non-null while a sign-in waits for the user's import choice. signInWithGoogle sets
     * it, and resolveGuestImport reads it and clears it.
     */
    val guestImportPrompt: StateFlow<GuestImportPrompt?> = _guestImportPrompt.asStateFlow()

    // Reactive Data Flows - Use flatMapLatest to filter out data belonging to other accounts
    val allTransactions: StateFlow<List<TransactionEntity>> = currentUser
        .flatMapLatest { user ->
            repository.getTransactionsFlow(user.id.ifBlank { "local_guest" })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Same pattern as allTransactions. A blank user id maps to local_guest, and flatMapLatest
     * drops the previous user's query when currentUser emits. WhileSubscribed(5000) keeps the
     * query running five seconds after the last collector leaves, so a quick configuration change
     * does not restart it. The empty list only stands before the first emission.
     */
    val allCategories: StateFlow<List<CategoryEntity>> = currentUser
        .flatMapLatest { user ->
            repository.getCategoriesFlow(user.id.ifBlank { "local_guest" })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allPlaces: StateFlow<List<PlaceEntity>> = currentUser
        .flatMapLatest { user ->
            repository.getPlacesFlow(user.id.ifBlank { "local_guest" })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val allHashtags: StateFlow<List<HashtagEntity>> = currentUser
        .flatMapLatest { user ->
            repository.getHashtagsFlow(user.id.ifBlank { "local_guest" })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * This is also an input to financeStats, so editing a recurring item recomputes the stats.
     */
    val allRecurringTransactions: StateFlow<List<RecurringTransactionEntity>> = currentUser
        .flatMapLatest { user ->
            repository.getRecurringTransactionsFlow(user.id.ifBlank { "local_guest" })
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Number of local transactions not yet pushed to Supabase, derived in memory from [allTransactions].
     */
    val unsyncedCount: StateFlow<Int> = combine(currentUser, allTransactions) { user, transactions ->
        if (user.id.isBlank() || user.id == "local_guest") 0 else transactions.count { !it.isSynced }
    }.stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    // Manual execution of recurring transactions
    private val _isExecutingRecurring = MutableStateFlow(false)
    val isExecutingRecurring: StateFlow<Boolean> = _isExecutingRecurring.asStateFlow()

    /**
     * Holds the result text of the last manual execution until clearRecurringExecutionMessage sets
     * it back to null.
     */
    private val _recurringExecutionMessage = MutableStateFlow<String?>(null)
    val recurringExecutionMessage: StateFlow<String?> = _recurringExecutionMessage.asStateFlow()
    fun clearRecurringExecutionMessage() { _recurringExecutionMessage.value = null }

    /** The rows the ledger shows; LedgerScreen clears it when it leaves. */
    val currentVisibleRows = MutableStateFlow<List<TransactionEntity>?>(null)

    // Selected Month/Year for Dashboard
    private val calendar = Calendar.getInstance()
    /**
     * Year and month start at the device's current year and month. The Calendar instance is read
     * only here, at construction.
     */
    private val _dashboardYear = MutableStateFlow(calendar.get(Calendar.YEAR))
    val dashboardYear: StateFlow<Int> = _dashboardYear.asStateFlow()

    private val _dashboardMonth = MutableStateFlow(calendar.get(Calendar.MONTH) + 1) // 1-indexed
    val dashboardMonth: StateFlow<Int> = _dashboardMonth.asStateFlow()

    /**
     * Values are stored as given, with no range check. nextMonth and prevMonth wrap only at
     * exactly 12 and 1, so callers must keep the month within 1..12.
     */
    fun setDashboardPeriod(year: Int, month: Int) {
        _dashboardYear.value = year
        _dashboardMonth.value = month
    }

    /**
     * Example: month 12 of year Y becomes month 1 of Y+1. The year is written before the month, so
     * a combine over both may briefly emit year Y+1 with month 12 before month 1 arrives.
     */
    fun nextMonth() {
        if (_dashboardMonth.value == 12) {
            _dashboardYear.value += 1
            _dashboardMonth.value = 1
        } else {
            _dashboardMonth.value += 1
        }
    }

    /**
     * This mirrors nextMonth: month 1 of year Y becomes month 12 of Y-1, again with the year
     * written first.
     */
    fun prevMonth() {
        if (_dashboardMonth.value == 1) {
            _dashboardYear.value -= 1
            _dashboardMonth.value = 12
        } else {
            _dashboardMonth.value -= 1
        }
    }

    // 以「今日日期」驅動會隨時間推進的計算；refreshFilterDate() 可手動刷新。
    private val _referenceDate = MutableStateFlow(todayDate())
    val referenceDate: StateFlow<String> = _referenceDate.asStateFlow()

    /**
     * Only this call advances the reference date. A ViewModel kept alive past midnight keeps
     * computing against the earlier day until something calls it.
     */
    fun refreshFilterDate() {
        _referenceDate.value = todayDate()
    }

    /**
     * Each change is saved at once under the id of the user current at call time. That is the same
     * key that filterStore.load reads when the account changes.
     */
    fun updateFilters(state: FilterState) {
        _filterState.value = state
        filterStore.save(currentUser.value.id, state)
    }

    /**
     * This clears only the persisted filter and the search text. The in-memory category, period
     * and date-range inputs stay as they are, and clearAllFilters is what also clears those.
     */
    fun resetFilters() {
        updateFilters(FilterState())
        _searchQuery.value = ""
    }

    /** Active hashtag filter from the global [filterState]. */
    val filterHashtag: StateFlow<String?> = filterState.map { it.tag }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), _filterState.value.tag)

    /**
     * Stats computed through [StatsCalculator].
     */
    val financeStats: StateFlow<FinanceStats> = combine(
        allTransactions,
        filterState,
        allRecurringTransactions,
        referenceDate,
        currentUser,
    ) { txs, filter, recurring, refDate, _ ->
        StatsCalculator.calculate(txs, filter, recurring, refDate)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.Eagerly,
        initialValue = StatsCalculator.calculate(emptyList(), FilterState()),
    )

    // Filter Inputs (cascaded filters)
    private val _filterCategory = MutableStateFlow<String?>(null)
    /**
     * These cascaded inputs live only in memory and feed only filteredTransactions. Unlike
     * filterState, they are never saved and never reach financeStats.
     */
    val filterCategory: StateFlow<String?> = _filterCategory.asStateFlow()

    private val _filterYear = MutableStateFlow<Int?>(null)
    val filterYear: StateFlow<Int?> = _filterYear.asStateFlow()

    private val _filterMonth = MutableStateFlow<Int?>(null)
    val filterMonth: StateFlow<Int?> = _filterMonth.asStateFlow()

    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _filterStartDate = MutableStateFlow<String?>(null)
    val filterStartDate: StateFlow<String?> = _filterStartDate.asStateFlow()

    private val _filterEndDate = MutableStateFlow<String?>(null)
    val filterEndDate: StateFlow<String?> = _filterEndDate.asStateFlow()

    /**
     * The hashtag is the one cascaded filter stored inside the persisted FilterState. Setting it
     * here therefore also changes financeStats and is saved per user.
     */
    fun setFilterHashtag(tag: String?) {
        updateFilters(_filterState.value.copy(tag = tag))
    }

    fun setFilterCategory(cat: String?) {
        _filterCategory.value = cat
    }

    /**
     * This does not clear a date range. filteredTransactions applies both together, so a period
     * that lies outside the range yields an empty list.
     */
    fun setFilterPeriod(year: Int?, month: Int?) {
        _filterYear.value = year
        _filterMonth.value = month
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    /**
     * resetFilters saves an empty FilterState for the current user. The remaining lines then clear
     * every in-memory input.
     */
    fun clearAllFilters() {
        resetFilters()
        _filterCategory.value = null
        _filterYear.value = null
        _filterMonth.value = null
        _searchQuery.value = ""
        _filterStartDate.value = null
        _filterEndDate.value = null
    }

    /**
     * Setting only a start or only an end still clears year and month. Passing both as null or
     * blank leaves year and month untouched and just clears the range.
     */
    fun setFilterDateRange(startDate: String?, endDate: String?) {
        // A date range replaces any year/month filter.
        if (!startDate.isNullOrBlank() || !endDate.isNullOrBlank()) {
            _filterYear.value = null
            _filterMonth.value = null
        }
        _filterStartDate.value = startDate
        _filterEndDate.value = endDate
    }

    // Brings "y-m-d" / "y/m/d" dates into a zero-padded "yyyy/MM/dd" form so they compare as strings.
    private fun normalizeDateForComparison(dateStr: String): String {
        val clean = dateStr.trim()
        // Splitting on both separators lets mixed input such as "1/2-3" normalize the same way as
        // "1-2-3".
        val parts = clean.split('/', '-')
        return if (parts.size == 3) {
            // Example: "1-2-3" becomes "0001/02/03". Two-digit years are padded rather than
            // expanded, so they sort before four-digit years.
            val y = parts[0].padStart(4, '0')
            val m = parts[1].padStart(2, '0')
            val d = parts[2].padStart(2, '0')
            "$y/$m/$d"
        } else {
            // Input without exactly three parts only has dashes turned into slashes and is then
            // compared as it stands.
            clean.replace('-', '/')
        }
    }

    // --- Filters & Sub-list computation ---
    internal data class TransactionFilter(
        val hashtag: String?,
        val category: String?,
        val year: Int?,
        val month: Int?,
        val query: String,
        val startDate: String?,
        val endDate: String?,
    )

    /**
     * Nested combines group the seven inputs into three smaller flows. Any change to any one input
     * rebuilds the whole TransactionFilter and reruns the filter below.
     */
    private val filterCriteria = combine(
        combine(filterHashtag, _filterCategory, _searchQuery) { h, c, q -> Triple(h, c, q) },
        combine(_filterYear, _filterMonth) { y, m -> Pair(y, m) },
        combine(_filterStartDate, _filterEndDate) { s,e -> Pair(s,e)}
    ) { tagCategoryQuery, yearMonth, dateRange ->
        TransactionFilter(
            hashtag = tagCategoryQuery.first,
            category = tagCategoryQuery.second,
            year = yearMonth.first,
            month = yearMonth.second,
            query = tagCategoryQuery.third,
            startDate = dateRange.first,
            endDate = dateRange.second
        )
    }

    /**
     * A filter left null or blank matches every row. With nothing set, the result is
     * allTransactions in its original order; otherwise a row must match every filter that is set.
     */
    val filteredTransactions: StateFlow<List<TransactionEntity>> = combine(
        allTransactions,
        filterCriteria
    ) { all, filter ->
        all.filter { tx ->
            val matchTag = if (filter.hashtag.isNullOrBlank()) true else tx.hashtag.contains(filter.hashtag, ignoreCase = true)
            // Category must match exactly, ignoring case, while the tag check uses contains. A tag
            // filter therefore also matches any longer hashtag text that includes it.
            val matchCat = if (filter.category.isNullOrBlank()) true else tx.category.equals(filter.category, ignoreCase = true)
            val matchYear = if (filter.year == null) true else tx.year == filter.year
            val matchMonth = if (filter.month == null) true else tx.month == filter.month
            // The query is searched in item, place, hashtag and category. Note and amount are not
            // searched.
            val matchQuery = if (filter.query.isBlank()) true else {
                tx.item.contains(filter.query, ignoreCase = true) ||
                        tx.place.contains(filter.query, ignoreCase = true) ||
                        tx.hashtag.contains(filter.query, ignoreCase = true) ||
                        tx.category.contains(filter.query, ignoreCase = true)
            }
            
            // Start and end are inclusive and compared as normalized strings. Example: a start of
            // "1-2-3" and a row dated "0001/2/3" both normalize to "0001/02/03", so the row
            // matches.
            val normalizedTxDate = normalizeDateForComparison(tx.date)
            val normalizedStart = filter.startDate?.takeIf { it.isNotBlank() }?.let { normalizeDateForComparison(it) }
            val normalizedEnd = filter.endDate?.takeIf { it.isNotBlank() }?.let { normalizeDateForComparison(it) }
            
            val matchStartDate = if (normalizedStart.isNullOrBlank()) true else normalizedTxDate >= normalizedStart
            val matchEndDate = if (normalizedEnd.isNullOrBlank()) true else normalizedTxDate <= normalizedEnd

            matchTag && matchCat && matchYear && matchMonth && matchQuery && matchStartDate && matchEndDate
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Aggregated hashtag stats
    val hashtagStats: StateFlow<List<HashtagStat>> = combine(
        allTransactions,
        allHashtags
    ) { txs, hashtags ->
        hashtagStats(txs, hashtags)
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Dashboard Derived Stats
    val dashboardTransactions: StateFlow<List<TransactionEntity>> = combine(
        allTransactions,
        _dashboardYear,
        _dashboardMonth
    ) { transactions, year, month ->
        transactions.filter { tx -> tx.year == year && tx.month == month }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Built from the dashboard month alone, so this follows setDashboardPeriod, nextMonth and
     * prevMonth and ignores the ledger filters.
     */
    val monthlyCategorySlices: StateFlow<List<CategoryExpenseSlice>> =
        dashboardTransactions.combine(allCategories) { txs, cats ->
            monthlyCategorySlices(txs, cats)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Rows are sorted newest first. A row whose date parseDate cannot read gets a null key, and
     * sortedByDescending places those last.
     */
    val monthlyFixExpenses: StateFlow<List<TransactionEntity>> =
        dashboardTransactions.combine(_dashboardYear) { txs, _ ->
            monthlyFixExpenses(txs)
                .sortedByDescending { parseDate(it.date)?.timeInMillis }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Advance Handling
    val pendingAdvances: StateFlow<List<AdvancePaymentSummary>> = PendingAdvancesFlow(allTransactions)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * Both advance lists derive from allTransactions alone, so they cover every month regardless
     * of dashboard period or filters.
     */
    val settledAdvances: StateFlow<List<AdvancePaymentSummary>> = SettledAdvancesFlow(allTransactions)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /**
     * This sums the outstanding amounts over the pending advances only, and gives 0.0 for an empty list.
     */
    val totalOutstandingAdvance: StateFlow<Double> = OutstandingTotalFlow(pendingAdvances)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), 0.0)

    // Currency State
    private val fxRates = com.example.data.repository.FxRateRepository()

    // Per-transaction FX rate: look up the rate for a txn date via the repository.
    suspend fun lookupFxRate(currency: String, date: java.time.LocalDate): com.example.data.repository.FxRate? =
        fxRates.lookup(currency, date)

    // Transaction Mutations
    fun deleteTransaction(id: Long) {
        // No result or error comes back to the caller. The lists above change only when the
        // repository's flows emit again.
        viewModelScope.launch { repository.deleteTransaction(id) }
    }

    /**
     * Overwrite-update an existing transaction in place.
     */
    fun updateTransaction(transaction: TransactionEntity) {
        viewModelScope.launch { repository.updateTransaction(transaction) }
    }

    // Advance-payment shortcuts (delegate to repository)
    fun settleAdvance(originalUuid: String, amount: Double, date: String, note: String = "") {
        viewModelScope.launch { repository.settleAdvance(originalUuid, amount, date, note) }
    }

    fun deleteAdvancePayment(originalUuid: String) {
        viewModelScope.launch { repository.deleteAdvancePayment(originalUuid) }
    }

    // Persists the order of a day's transactions
    fun updateDayOrder(dayTransactionsInNewOrder: List<TransactionEntity>) {
        // The list is passed as given, so its order is the order handed to the repository.
        viewModelScope.launch { repository.updateDayOrder(dayTransactionsInNewOrder) }
    }

    // Low-level CRUD direct helpers
    fun addTransaction(
        date: String, place: String, category: String, item: String,
        amount: Double, hashtag: String, note: String = "", discountAmount: Double = 0.0, isAdvance: Boolean = false,
        month: Int, year: Int, 
        origAmount: Double? = null, origCurrency: String? = null, fxRate: Double? = null, fxSource: String? = null,
        onComplete: () -> Unit = {}
    ) {
        // onComplete runs in viewModelScope, whose default dispatcher is the main thread, after
        // the insert returns. If the insert throws, onComplete is not called.
        viewModelScope.launch {
            // Month and year come from the caller and are not derived from date, so they must
            // agree with it for the dashboard and period filters to find the row. advanceStatus
            // starts as PENDING only for advances.
            val newTx = TransactionEntity(
                date = date,
                place = place,
                category = category,
                item = item,
                amount = amount,
                hashtag = hashtag,
                note = note,
                discountAmount = discountAmount,
                month = month,
                year = year,
                isAdvance = isAdvance,
                advanceStatus = if (isAdvance) "PENDING" else "",
                origAmount = origAmount,
                origCurrency = origCurrency,
                fxRate = fxRate,
                fxSource = fxSource
            )
            repository.insertTransaction(newTx)
            onComplete()
        }
    }

    /**
     * userId is read from AuthManager when the insert runs, not from the value currentUser held
     * when the call was made.
     */
    fun addCategory(name: String, iconKey: String, colorHex: Long, isIncome: Boolean) {
        viewModelScope.launch {
            repository.insertCategory(
                CategoryEntity(userId = AuthManager.currentUserId, name = name, iconKey = iconKey, colorHex = colorHex, isIncome = isIncome)
            )
        }
    }

    fun updateCategory(category: CategoryEntity) {
        viewModelScope.launch { repository.updateCategory(category) }
    }

    fun deleteCategory(id: Long) {
        viewModelScope.launch { repository.deleteCategory(id) }
    }

    fun addPlace(name: String, isPinned: Boolean = true) {
        viewModelScope.launch {
            repository.insertPlace(
                PlaceEntity(userId = AuthManager.currentUserId, name = name, isPinned = isPinned)
            )
        }
    }

    /**
     * The new pin state is flipped from the object passed in, not from a fresh database read.
     */
    fun togglePinPlace(place: PlaceEntity) {
        viewModelScope.launch {
            val updated = place.copy(isPinned = !place.isPinned)
            repository.updatePlace(updated)
        }
    }

    fun updatePlace(place: PlaceEntity) {
        viewModelScope.launch { repository.updatePlace(place) }
    }

    fun deletePlace(id: Long) {
        viewModelScope.launch { repository.deletePlace(id) }
    }

    // ── Legacy duplicate-place cleanup ───────────────────────────────────────

    private val legacyDuplicatePlaceIdsToRemove = listOf(
        960L, 527L, 750L, 753L, 684L, 793L, 605L, 642L, 822L, 836L, 869L, 841L, 781L, 911L, 859L,
    )

    private val _placeDedupMessage = MutableStateFlow<String?>(null)
    val placeDedupMessage: StateFlow<String?> = _placeDedupMessage.asStateFlow()

    fun dedupeLegacyPlaces() {
        viewModelScope.launch {
            // The ids are local rows of one install, so elsewhere they may name any place: a listed
            // row goes only while another place of this user keeps its name, and only that row goes.
            // Deletes run one after another. The message appears only once all of them have
            // returned.
            val places = repository.getPlacesFlow(AuthManager.currentUserId).first().toMutableList()
            // The places list shrinks as rows are deleted. If exactly two listed ids share a name,
            // the first is deleted and the second then finds no other row with that name, so it
            // stays.
            legacyDuplicatePlaceIdsToRemove.forEach { id ->
                val place = places.find { it.id == id } ?: return@forEach
                // Names are compared after trimming and lowercasing, so " Cafe" and "cafe" count
                // as the same place.
                val kept = places.find { it.id != id && it.name.trim().lowercase() == place.name.trim().lowercase() }
                    ?: return@forEach
                places -= place
                repository.deleteDuplicatePlace(place, kept)
            }
            // The message is set even when none of the listed ids were found.
            _placeDedupMessage.value = "已清理重複地點，請點擊「立即同步」更新雲端。"
        }
    }

    fun clearPlaceDedupMessage() { _placeDedupMessage.value = null }

    // ── Network availability ─────────────────────────────────────────────────

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // When registered, the system also calls onAvailable at once if a default network already
        // exists. Launching in viewModelScope moves the check off the callback thread onto the
        // scope's dispatcher.
        override fun onAvailable(network: Network) {
            viewModelScope.launch { retrySyncIfPending() }
        }
    }

    /**
     * This runs after networkCallback and unsyncedCount are initialized, so a callback firing
     * right after registration finds both ready. If the service lookup returns null, no callback
     * is registered.
     */
    init {
        getApplication<Application>().getSystemService(ConnectivityManager::class.java)
            ?.registerDefaultNetworkCallback(networkCallback)
    }

    // ── Ordered hashtag CRUD ──────────────────────────────────────────────────

    fun addHashtag(name: String) {
        viewModelScope.launch { repository.insertHashtag(name) }
    }

    fun renameHashtag(oldTag: String, newTag: String) {
        viewModelScope.launch { repository.renameHashtag(oldTag, newTag) }
    }

    fun mergeHashtags(sourceTag: String, targetTag: String) {
        viewModelScope.launch { repository.mergeHashtags(sourceTag, targetTag) }
    }

    fun deleteHashtag(tag: String) {
        viewModelScope.launch { repository.deleteHashtag(tag) }
    }

    /** Persist a drag-reorder of hashtags. */
    fun reorderHashtags(tagsInNewOrder: List<String>) {
        viewModelScope.launch { repository.reorderHashtags(tagsInNewOrder) }
    }

    // Sample Data Resetter
    fun resetSampleData() {
        viewModelScope.launch { repository.resetToSampleData() }
    }

    // ── Supabase sync ────────────────────────────────────────────────────────

    fun syncWithSupabase() {
        viewModelScope.launch {
            repository.syncWithSupabase()
        }
    }

    fun retrySyncIfPending() {
        // unsyncedCount is shared eagerly, so it stays current while no screen collects it.
        // Guest and blank ids always count 0.
        if (unsyncedCount.value <= 0 || isSyncing.value) return
        syncWithSupabase()
    }

    /**
     * This pairs with the registration in the init block. Without it, the system would keep
     * holding the callback, and through it this ViewModel, after the ViewModel is cleared.
     */
    override fun onCleared() {
        getApplication<Application>().getSystemService(ConnectivityManager::class.java)
            ?.unregisterNetworkCallback(networkCallback)
        super.onCleared()
    }

    // ── Recurring transactions ───────────────────────────────────────────────

    fun executeRecurringTransactions(year: Int, month: Int, force: Boolean = false) {
        viewModelScope.launch {
            // The flag is set on the scope's dispatcher before the repository call and reset once
            // the call returns, so the UI can show progress in between.
            _isExecutingRecurring.value = true
            val result = repository.executeRecurringTransactionsForMonth(year, month, isForceOverride = force)
            _isExecutingRecurring.value = false
            // Example: 3 inserted and 2 skipped gives the success text with the skipped note. 0
            // inserted and 2 skipped gives the already-exists text for that year and month. 0 and
            // 0 gives the nothing-enabled text.
            _recurringExecutionMessage.value = if (result.insertedCount > 0) {
                "已成功自動寫入 ${result.insertedCount} 筆固定收支！" +
                    if (result.skippedCount > 0) " (略過 ${result.skippedCount} 筆重複項目)" else ""
            } else if (result.skippedCount > 0) {
                "$year 年 $month 月固定收支已存在，未重複寫入。"
            } else {
                "目前沒有啟用的固定收支項目可供執行。"
            }
        }
    }

    fun saveRecurringTransaction(item: RecurringTransactionEntity) {
        viewModelScope.launch {
            // An id of 0 is treated as a row never stored, so it is inserted; any other id updates
            // the existing row.
            if (item.id == 0L) {
                repository.insertRecurringTransaction(item)
            } else {
                repository.updateRecurringTransaction(item)
            }
        }
    }

    fun toggleRecurringTransaction(item: RecurringTransactionEntity) {
        viewModelScope.launch {
            val updated = item.copy(isEnabled = !item.isEnabled)
            repository.updateRecurringTransaction(updated)
        }
    }

    fun deleteRecurringTransaction(id: Long) {
        viewModelScope.launch {
            repository.deleteRecurringTransaction(id)
        }
    }

    // ── Authentication ────────────────────────────────────────────────────────

    /**
     * Sign in with Google, handling the guest→Google data import handshake.
     *
     * If the guest has meaningful local data, [guestImportPrompt] is set so the UI can show
     * a choice dialog, and [onComplete] reports that an import choice is needed. Otherwise
     * [onComplete] reports success and the post-sign-in sync runs in the background.
     */
    fun signInWithGoogle(context: Context, onComplete: (success: Boolean, needsImportChoice: Boolean, error: String?) -> Unit) {
        viewModelScope.launch {
            // The guest summary is read before sign-in, while the local data still belongs to the
            // guest account.
            val guestSummary = repository.getGuestDataSummary()
            val result = AuthManager.signInWithGoogle(context)
            result.fold(
                onSuccess = { newUser ->
                    if (guestSummary.hasMeaningfulData) {
                        // Wait for the UI to resolve the import choice
                        _guestImportPrompt.value = GuestImportPrompt(newUser.id, guestSummary)
                        // success is false while the choice is pending. The final outcome arrives
                        // later through resolveGuestImport's callback.
                        onComplete(false, true, null)
                    } else {
                        // No guest data — report success, then sync in the background
                        onComplete(true, false, null)
                        // This is a child coroutine that starts after onComplete has returned, so
                        // the caller does not wait for the sync. Seeding runs only after the sync
                        // call finishes.
                        launch {
                            repository.syncWithSupabase()
                            repository.checkAndSeedInitialData(newUser.id)
                        }
                    }
                },
                onFailure = { e ->
                    onComplete(false, false, e.localizedMessage ?: "Google 登入未完成")
                },
            )
        }
    }

    /**
     * Called from the UI after the user picks "匯入" or "捨棄" on the import-choice dialog.
     */
    fun resolveGuestImport(importData: Boolean, onComplete: (success: Boolean, message: String) -> Unit) {
        // Returns without calling onComplete when no prompt is pending.
        val prompt = _guestImportPrompt.value ?: return
        viewModelScope.launch {
            val result = repository.resolveGuestImport(prompt.targetUserId, importData)
            // The prompt is cleared whether the import succeeded or failed, so the dialog is not
            // shown again for this sign-in.
            _guestImportPrompt.value = null
            result.fold(
                onSuccess = { onComplete(true, it) },
                onFailure = { onComplete(false, it.localizedMessage ?: "") },
            )
        }
    }

    /** Simulates a Google login for testing. */
    fun simulateGoogleLogin(email: String = "tester@mail.example", name: String = "測試朋友") {
        viewModelScope.launch {
            AuthManager.simulateGoogleLogin(email, name)
            // Seeding uses the id AuthManager holds after the simulated login returns, which is
            // the simulated account.
            repository.checkAndSeedInitialData(AuthManager.currentUserId)
        }
    }

    /**
     * Nothing here resets the screens directly. The per-user data flows and the filter collector
     * react when currentUser emits the new account.
     */
    fun signOut() {
        viewModelScope.launch {
            AuthManager.signOut()
        }
    }

    /** Resets the local guest account. */
    fun resetGuestAccount(onComplete: (success: Boolean, error: String?) -> Unit) {
        viewModelScope.launch {
            repository.resetGuestAccount().fold(
                onSuccess = { onComplete(true, null) },
                onFailure = { onComplete(false, it.localizedMessage ?: "重置失敗，請確認目前為本機帳號") },
            )
        }
    }

    // ── App Update ────────────────────────────────────────────────────────────

    /** Checks for a newer app version and publishes the result. */
    fun checkForUpdates(isManual: Boolean = false) {
        viewModelScope.launch {
            // Checking is published first so the UI can show progress. The manager's result
            // replaces it when the call returns.
            _appUpdateState.value = AppUpdateState.Checking
            _appUpdateState.value = com.example.data.remote.AppUpdateManager.checkForUpdates(
                currentVersionCode = 6,
                currentVersionName = "1.4.0",
            )
        }
    }

    /** Reset update state back to Idle (dismiss dialog). */
    fun dismissUpdateDialog() {
        // Setting Idle has no effect on a check still running; that check's result will overwrite
        // this state when it arrives.
        _appUpdateState.value = AppUpdateState.Idle
    }

}
