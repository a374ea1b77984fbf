/*
 * Supplies fixed seed data for a ledger: starter categories and place names for any user, a sample
 * transaction history, and a category set and recurring-payment set that all belong to one
 * hard-coded owner id. Every function builds and returns a new read-only list, and nothing is
 * shared between calls, so they can be called in any order and as often as needed. Transactions
 * and recurring entries point to categories by the English name string ("Food", "Giving", and so
 * on). Each such name appears in getA097Categories but not in the template list, so renaming a
 * category there breaks that link unless every matching string is changed too.
 */
package com.example.data

import com.example.data.model.CategoryEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity

/**
 * A stateless singleton whose members are all expression-bodied listOf calls. Adding an entry
 * means editing the literal list. The fixed uuids in the per-owner lists are the same on every
 * call, so inserting a list twice into a store keyed by uuid gives a collision or overwrite
 * instead of a second copy.
 */
object SampleDataProvider {

    /**
     * Every category gets userId as its owner. The value is passed through without any check, so
     * an empty or unknown id is stored as given. orderIndex runs 0 to 5 in list order, so a new
     * entry needs the next free number, or two categories will share a sort position. Only the
     * second entry sets isIncome = true, and the others take the constructor default. Each call
     * returns new entities with the same content, so nothing here stops the same template from
     * being added twice for one user.
     */
    fun getNeutralTemplateCategories(userId: String): List<CategoryEntity> = listOf(
        CategoryEntity(userId = userId, name = "飲食", iconKey = "restaurant", colorHex = 0xFFF59E0B, orderIndex = 0),
        CategoryEntity(userId = userId, name = "收入", iconKey = "payments", colorHex = 0xFF10B981, isIncome = true, orderIndex = 1),
        CategoryEntity(userId = userId, name = "居住", iconKey = "home", colorHex = 0xFF6366F1, orderIndex = 2),
        CategoryEntity(userId = userId, name = "交通", iconKey = "directions_car", colorHex = 0xFF3B82F6, orderIndex = 3),
        CategoryEntity(userId = userId, name = "娛樂", iconKey = "sports_esports", colorHex = 0xFF8B5CF6, orderIndex = 4),
        CategoryEntity(userId = userId, name = "其他", iconKey = "category", colorHex = 0xFF94A3B8, orderIndex = 5)
    )

    /**
     * Returns the two default place names as plain strings, with no owner and no ordering field,
     * so whoever stores them decides ownership and sort order. Each call builds the list again, so
     * an empty result can't happen and callers don't need a null or empty check.
     */
    fun getNeutralPlaceDefaults(): List<String> = listOf("全家", "7-11")

    /**
     * Builds the sample history as TransactionEntity rows with no userId or uuid, so those take
     * the entity's constructor defaults. The date string uses the yyyy/MM/dd pattern, and month
     * and year are set by hand next to it; nothing derives one from the other, so a new row must
     * keep month and year equal to the parts of its date, or month-based queries will file it
     * wrongly. Income rows carry negative amounts, for example the salary row at -160901.0. The
     * recurring salary is instead a positive 105500.0 flagged with isIncome = true. An empty
     * hashtag means no tag, and a shared tag groups rows that span several months.
     */
    fun getSampleTransactions(): List<TransactionEntity> = listOf(
        // 9月2026
        TransactionEntity(date = "2026/09/16", place = "松江南京", category = "Food", item = "晚餐", amount = 330.0, hashtag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/15", place = "南軟", category = "Giving", item = "奶酥厚片", amount = 35.0, hashtag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/14", place = "東引快刀手", category = "Food", item = "晚餐", amount = 330.0, hashtag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/09", place = "南軟雞肉飯", category = "Food", item = "午餐", amount = 130.0, hashtag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/07", place = "東湖雞腿王", category = "Food", item = "晚餐", amount = 110.0, hashtag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "富邦", category = "Income", item = "薪水", amount = -160901.0, hashtag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "內湖", category = "Living", item = "房租", amount = 8500.0, hashtag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "網銀", category = "Giving", item = "媽媽生活費", amount = 10000.0, hashtag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "網銀", category = "Giving", item = "爸爸生活費", amount = 9000.0, hashtag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "公司停車場", category = "Transport", item = "月租停車費", amount = 315.0, hashtag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "OpenAI", category = "Tech", item = "月費", amount = 660.0, hashtag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/01", place = "阿杜烤肉飯", category = "Food", item = "晚餐", amount = 130.0, hashtag = "", month = 9, year = 2026),

        // 8月2026
        TransactionEntity(date = "2026/08/30", place = "角落", category = "Pet", item = "CRP/耳朵", amount = 2650.0, hashtag = "", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/26", place = "東湖雞腿王", category = "Food", item = "晚餐", amount = 115.0, hashtag = "", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "富邦", category = "Income", item = "薪水", amount = -105809.0, hashtag = "", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "內湖", category = "Living", item = "房租", amount = 8500.0, hashtag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "網銀", category = "Giving", item = "媽媽生活費", amount = 10000.0, hashtag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "網銀", category = "Giving", item = "爸爸生活費", amount = 9000.0, hashtag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "公司停車場", category = "Transport", item = "月租停車費", amount = 315.0, hashtag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "WG", category = "Sport", item = "健身房", amount = 1388.0, hashtag = "#Fix Expense", month = 8, year = 2026),

        // 7月2026
        TransactionEntity(date = "2026/07/15", place = "Whole Food", category = "Food", item = "螃蟹+番茄", amount = 718.0, hashtag = "#美西湊熱鬧", month = 7, year = 2026),
        TransactionEntity(date = "2026/07/12", place = "EPIC", category = "Food", item = "T Bone牛排餐", amount = 6122.0, hashtag = "#美西湊熱鬧", month = 7, year = 2026),
        TransactionEntity(date = "2026/07/10", place = "Trip.com", category = "Transport", item = "Delta ticket", amount = 10860.0, hashtag = "#美西湊熱鬧", month = 7, year = 2026),
        TransactionEntity(date = "2026/07/08", place = "大峽谷", category = "Food", item = "烤雞午餐", amount = 224.0, hashtag = "#美西湊熱鬧", month = 7, year = 2026),

        // 6月2026
        TransactionEntity(date = "2026/06/20", place = "In-N-Out", category = "Food", item = "double + chess burger", amount = 435.0, hashtag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/19", place = "Trader Joe's", category = "Food", item = "食物及零食", amount = 796.0, hashtag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/14", place = "KLOOK", category = "Entertainment", item = "優勝美地", amount = 12459.0, hashtag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/14", place = "Booking.com", category = "Living", item = "Samesun hostel", amount = 2401.0, hashtag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "富邦", category = "Income", item = "薪水", amount = -105532.0, hashtag = "", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "內湖", category = "Living", item = "房租", amount = 8500.0, hashtag = "#Fix Expense", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "網銀", category = "Giving", item = "媽媽生活費", amount = 10000.0, hashtag = "#Fix Expense", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "網銀", category = "Giving", item = "爸爸生活費", amount = 9000.0, hashtag = "#Fix Expense", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/04", place = "南山產物", category = "Taxes & Insurance", item = "旅平+醫療險", amount = 3790.0, hashtag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/02", place = "富邦", category = "Transport", item = "回程機票", amount = 15000.0, hashtag = "#美西湊熱鬧", month = 6, year = 2026),

        // 2月2026
        TransactionEntity(date = "2026/02/26", place = "富邦", category = "Income", item = "薪水", amount = -105446.0, hashtag = "", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/13", place = "南部", category = "Giving", item = "紅包錢", amount = 43400.0, hashtag = "#CNY", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "內湖", category = "Living", item = "房租", amount = 8500.0, hashtag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "公司停車場", category = "Transport", item = "月租停車費", amount = 315.0, hashtag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "網銀", category = "Giving", item = "媽媽生活費", amount = 10000.0, hashtag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "網銀", category = "Giving", item = "爸爸生活費", amount = 9000.0, hashtag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "WG", category = "Sport", item = "健身房", amount = 1388.0, hashtag = "#Fix Expense", month = 2, year = 2026),

        // 3月2025
        TransactionEntity(date = "2025/03/31", place = "KLOOK", category = "Entertainment", item = "八景島樂園+Teamlab", amount = 1470.0, hashtag = "#滑雪初體驗", month = 3, year = 2025),
        TransactionEntity(date = "2025/03/30", place = "成田機場", category = "Transport", item = "亞航去程機票", amount = 6345.0, hashtag = "#滑雪初體驗", month = 3, year = 2025),
        TransactionEntity(date = "2025/03/12", place = "小叮噹", category = "Sport", item = "自滑八小時", amount = 2200.0, hashtag = "#滑雪初體驗", month = 3, year = 2025),

        // 2月2025
        TransactionEntity(date = "2025/02/27", place = "富邦", category = "Income", item = "薪水", amount = -97274.0, hashtag = "", month = 2, year = 2025),
        TransactionEntity(date = "2025/02/05", place = "東湖", category = "Living", item = "房租", amount = 9500.0, hashtag = "", month = 2, year = 2025),
        TransactionEntity(date = "2025/02/04", place = "SSTC", category = "Sport", item = "12堂課", amount = 18888.0, hashtag = "#滑雪初體驗", month = 2, year = 2025),
        TransactionEntity(date = "2025/02/04", place = "SSTC", category = "Sport", item = "體驗課", amount = 1800.0, hashtag = "#滑雪初體驗", month = 2, year = 2025),

        // 1月2025
        TransactionEntity(date = "2025/01/24", place = "富邦", category = "Income", item = "薪水+bonus", amount = -127825.0, hashtag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/05", place = "東湖", category = "Living", item = "房租", amount = 9500.0, hashtag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/05", place = "網銀", category = "Giving", item = "媽媽生活費", amount = 10000.0, hashtag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/04", place = "冒煙的喬", category = "Food", item = "哥哥慶生", amount = 1369.0, hashtag = "#Alex", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/03", place = "網銀", category = "Giving", item = "爸爸生活費", amount = 8000.0, hashtag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/01", place = "布納", category = "Food", item = "午餐", amount = 1160.0, hashtag = "", month = 1, year = 2025)
    )

    /**
     * A-097 帳本預設分類。
     */
    fun getA097Categories(): List<CategoryEntity> = listOf(
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Food", iconKey = "restaurant", colorHex = 0xFFF59E0B, orderIndex = 0,
            uuid = "bdb67286-ded9-4a0a-942d-e245b674bf72"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Income", iconKey = "payments", colorHex = 0xFF10B981, isIncome = true, orderIndex = 1,
            uuid = "822a92fb-069d-4b5a-9277-9d4c15e5ab58"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Living", iconKey = "home", colorHex = 0xFF6366F1, orderIndex = 2,
            uuid = "cbec48cb-f7bd-4a8e-9666-83cf42203447"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Giving", iconKey = "favorite", colorHex = 0xFFEC4899, orderIndex = 3,
            uuid = "a0970001-0001-4000-8000-000000000001"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Transport", iconKey = "directions_car", colorHex = 0xFF3B82F6, orderIndex = 4,
            uuid = "d0a559a5-f4c7-468d-9931-cfda1f17bf8c"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Entertainment", iconKey = "sports_esports", colorHex = 0xFF8B5CF6, orderIndex = 5,
            uuid = "088dee87-af88-4d39-91ef-f533cf098422"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Tech", iconKey = "laptop", colorHex = 0xFF06B6D4, orderIndex = 6,
            uuid = "a0970001-0002-4000-8000-000000000002"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Sport", iconKey = "fitness_center", colorHex = 0xFF10B981, orderIndex = 7,
            uuid = "a0970001-0003-4000-8000-000000000003"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Pet", iconKey = "pets", colorHex = 0xFFF97316, orderIndex = 8,
            uuid = "a0970001-0004-4000-8000-000000000004"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Health", iconKey = "local_hospital", colorHex = 0xFFEF4444, orderIndex = 9,
            uuid = "a0970001-0005-4000-8000-000000000005"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Taxes & Insurance", iconKey = "receipt_long", colorHex = 0xFF64748B, orderIndex = 10,
            uuid = "a0970001-0006-4000-8000-000000000006"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Household", iconKey = "shopping_bag", colorHex = 0xFF84CC16, orderIndex = 11,
            uuid = "a0970001-0007-4000-8000-000000000007"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Donation", iconKey = "volunteer_activism", colorHex = 0xFF14B8A6, orderIndex = 12,
            uuid = "a0970001-0008-4000-8000-000000000008"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Clothing", iconKey = "checkroom", colorHex = 0xFFA855F7, orderIndex = 13,
            uuid = "a0970001-0009-4000-8000-000000000009"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Travel", iconKey = "flight", colorHex = 0xFF0EA5E9, orderIndex = 14,
            uuid = "a0970001-0010-4000-8000-000000000010"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Beauty", iconKey = "spa", colorHex = 0xFFF43F5E, orderIndex = 15,
            uuid = "a0970001-0011-4000-8000-000000000011"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Learning", iconKey = "school", colorHex = 0xFFEAB308, orderIndex = 16,
            uuid = "a0970001-0012-4000-8000-000000000012"),
        CategoryEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Others", iconKey = "category", colorHex = 0xFF94A3B8, orderIndex = 17,
            uuid = "bb5f7780-7dba-4bec-a74a-d78fa277db72")
    )

    /**
     * A-097 帳本預設週期性交易。
     */
    fun getA097RecurringTransactions(): List<RecurringTransactionEntity> = listOf(
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "媽媽生活費", category = "Giving", place = "網銀", amount = 10000.0, isIncome = false, hashtag = "#Fix Expense", dayOfMonth = 5, isEnabled = true, orderIndex = 0, uuid = "a0970004-0001-4000-8000-000000000001"),
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "爸爸生活費", category = "Giving", place = "網銀", amount = 9000.0, isIncome = false, hashtag = "#Fix Expense", dayOfMonth = 5, isEnabled = true, orderIndex = 1, uuid = "a0970004-0002-4000-8000-000000000002"),
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "房租", category = "Living", place = "內湖", amount = 8500.0, isIncome = false, hashtag = "#Fix Expense", dayOfMonth = 5, isEnabled = true, orderIndex = 2, uuid = "a0970004-0003-4000-8000-000000000003"),
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "薪水", category = "Income", place = "富邦", amount = 105500.0, isIncome = true, hashtag = "", dayOfMonth = 5, isEnabled = true, orderIndex = 3, uuid = "a0970004-0004-4000-8000-000000000004"),
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "月租停車費", category = "Transport", place = "公司停車場", amount = 315.0, isIncome = false, hashtag = "#Fix Expense", dayOfMonth = 5, isEnabled = true, orderIndex = 4, uuid = "a0970004-0005-4000-8000-000000000005"),
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "月費", category = "Tech", place = "OpenAI", amount = 660.0, isIncome = false, hashtag = "#Fix Expense", dayOfMonth = 5, isEnabled = true, orderIndex = 5, uuid = "a0970004-0006-4000-8000-000000000006"),
        RecurringTransactionEntity(userId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", item = "自然保育捐款", category = "Donation", place = "TNF", amount = 300.0, isIncome = false, hashtag = "#Fix Expense", dayOfMonth = 5, isEnabled = true, orderIndex = 6, uuid = "a0970004-0007-4000-8000-000000000007")
    )
}
