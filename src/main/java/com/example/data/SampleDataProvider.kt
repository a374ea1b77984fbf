package com.example.data

import com.example.data.model.CategoryEntity
import com.example.data.model.RecurringTransactionEntity
import com.example.data.model.TransactionEntity

/**
 * Fixed seed data for categories, places and transactions. Every function builds its lists and
 * entities anew on each call, so callers can change what they get back without touching later
 * results.
 */
object SampleDataProvider {

    /**
     * Every category gets userId as its owner. The value is passed through without any check, so
     * an empty or unknown id is stored as given. sortOrder runs 0 to 5 in list order, so a new
     * entry needs the next free number, or two categories will share a sort position. Only the
     * second entry sets isIncome = true, and the others take the constructor default. Each call
     * returns new entities with the same content, so nothing here stops the same template from
     * being added twice for one user.
     */
    fun getNeutralTemplateCategories(userId: String): List<CategoryEntity> = listOf(
        CategoryEntity(ownerUserId = userId, name = "飲食", iconName = "restaurant", colorValue = 0xFFF59E0B, sortOrder = 0),
        CategoryEntity(ownerUserId = userId, name = "收入", iconName = "payments", colorValue = 0xFF10B981, isIncome = true, sortOrder = 1),
        CategoryEntity(ownerUserId = userId, name = "居住", iconName = "home", colorValue = 0xFF6366F1, sortOrder = 2),
        CategoryEntity(ownerUserId = userId, name = "交通", iconName = "directions_car", colorValue = 0xFF3B82F6, sortOrder = 3),
        CategoryEntity(ownerUserId = userId, name = "娛樂", iconName = "sports_esports", colorValue = 0xFF8B5CF6, sortOrder = 4),
        CategoryEntity(ownerUserId = userId, name = "其他", iconName = "category", colorValue = 0xFF94A3B8, sortOrder = 5)
    )

    /**
     * The place names come back in a fixed order and do not depend on any user, so every caller
     * gets the same two entries.
     */
    fun getNeutralPlaceDefaults(): List<String> = listOf("全家", "7-11")

    fun getSampleTransactions(): List<TransactionEntity> = listOf(
        // 9月2026
        TransactionEntity(date = "2026/09/16", place = "松江南京", category = "Food", remark = "晚餐", amount = 330.0, tag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/15", place = "南軟", category = "Giving", remark = "奶酥厚片", amount = 35.0, tag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/14", place = "東引快刀手", category = "Food", remark = "晚餐", amount = 330.0, tag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/09", place = "南軟雞肉飯", category = "Food", remark = "午餐", amount = 130.0, tag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/07", place = "東湖雞腿王", category = "Food", remark = "晚餐", amount = 110.0, tag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "富邦", category = "Income", remark = "薪水", amount = -160901.0, tag = "", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "內湖", category = "Living", remark = "房租", amount = 8500.0, tag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "網銀", category = "Giving", remark = "媽媽生活費", amount = 10000.0, tag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "網銀", category = "Giving", remark = "爸爸生活費", amount = 9000.0, tag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "公司停車場", category = "Transport", remark = "月租停車費", amount = 315.0, tag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/05", place = "OpenAI", category = "Tech", remark = "月費", amount = 660.0, tag = "#Fix Expense", month = 9, year = 2026),
        TransactionEntity(date = "2026/09/01", place = "阿杜烤肉飯", category = "Food", remark = "晚餐", amount = 130.0, tag = "", month = 9, year = 2026),

        // 8月2026
        TransactionEntity(date = "2026/08/30", place = "角落", category = "Pet", remark = "CRP/耳朵", amount = 2650.0, tag = "", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/26", place = "東湖雞腿王", category = "Food", remark = "晚餐", amount = 115.0, tag = "", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "富邦", category = "Income", remark = "薪水", amount = -105809.0, tag = "", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "內湖", category = "Living", remark = "房租", amount = 8500.0, tag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "網銀", category = "Giving", remark = "媽媽生活費", amount = 10000.0, tag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "網銀", category = "Giving", remark = "爸爸生活費", amount = 9000.0, tag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "公司停車場", category = "Transport", remark = "月租停車費", amount = 315.0, tag = "#Fix Expense", month = 8, year = 2026),
        TransactionEntity(date = "2026/08/05", place = "WG", category = "Sport", remark = "健身房", amount = 1388.0, tag = "#Fix Expense", month = 8, year = 2026),

        // 7月2026
        TransactionEntity(date = "2026/07/15", place = "Whole Food", category = "Food", remark = "螃蟹+番茄", amount = 718.0, tag = "#美西湊熱鬧", month = 7, year = 2026),
        TransactionEntity(date = "2026/07/12", place = "EPIC", category = "Food", remark = "T Bone牛排餐", amount = 6122.0, tag = "#美西湊熱鬧", month = 7, year = 2026),
        TransactionEntity(date = "2026/07/10", place = "Trip.com", category = "Transport", remark = "Delta ticket", amount = 10860.0, tag = "#美西湊熱鬧", month = 7, year = 2026),
        TransactionEntity(date = "2026/07/08", place = "大峽谷", category = "Food", remark = "烤雞午餐", amount = 224.0, tag = "#美西湊熱鬧", month = 7, year = 2026),

        // 6月2026
        TransactionEntity(date = "2026/06/20", place = "In-N-Out", category = "Food", remark = "double + chess burger", amount = 435.0, tag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/19", place = "Trader Joe's", category = "Food", remark = "食物及零食", amount = 796.0, tag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/14", place = "KLOOK", category = "Entertainment", remark = "優勝美地", amount = 12459.0, tag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/14", place = "Booking.com", category = "Living", remark = "Samesun hostel", amount = 2401.0, tag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "富邦", category = "Income", remark = "薪水", amount = -105532.0, tag = "", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "內湖", category = "Living", remark = "房租", amount = 8500.0, tag = "#Fix Expense", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "網銀", category = "Giving", remark = "媽媽生活費", amount = 10000.0, tag = "#Fix Expense", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/05", place = "網銀", category = "Giving", remark = "爸爸生活費", amount = 9000.0, tag = "#Fix Expense", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/04", place = "南山產物", category = "Taxes & Insurance", remark = "旅平+醫療險", amount = 3790.0, tag = "#美西湊熱鬧", month = 6, year = 2026),
        TransactionEntity(date = "2026/06/02", place = "富邦", category = "Transport", remark = "回程機票", amount = 15000.0, tag = "#美西湊熱鬧", month = 6, year = 2026),

        // 2月2026
        TransactionEntity(date = "2026/02/26", place = "富邦", category = "Income", remark = "薪水", amount = -105446.0, tag = "", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/13", place = "南部", category = "Giving", remark = "紅包錢", amount = 43400.0, tag = "#CNY", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "內湖", category = "Living", remark = "房租", amount = 8500.0, tag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "公司停車場", category = "Transport", remark = "月租停車費", amount = 315.0, tag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "網銀", category = "Giving", remark = "媽媽生活費", amount = 10000.0, tag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "網銀", category = "Giving", remark = "爸爸生活費", amount = 9000.0, tag = "#Fix Expense", month = 2, year = 2026),
        TransactionEntity(date = "2026/02/05", place = "WG", category = "Sport", remark = "健身房", amount = 1388.0, tag = "#Fix Expense", month = 2, year = 2026),

        // 3月2025
        TransactionEntity(date = "2025/03/31", place = "KLOOK", category = "Entertainment", remark = "八景島樂園+Teamlab", amount = 1470.0, tag = "#滑雪初體驗", month = 3, year = 2025),
        TransactionEntity(date = "2025/03/30", place = "成田機場", category = "Transport", remark = "亞航去程機票", amount = 6345.0, tag = "#滑雪初體驗", month = 3, year = 2025),
        TransactionEntity(date = "2025/03/12", place = "小叮噹", category = "Sport", remark = "自滑八小時", amount = 2200.0, tag = "#滑雪初體驗", month = 3, year = 2025),

        // 2月2025
        TransactionEntity(date = "2025/02/27", place = "富邦", category = "Income", remark = "薪水", amount = -97274.0, tag = "", month = 2, year = 2025),
        TransactionEntity(date = "2025/02/05", place = "東湖", category = "Living", remark = "房租", amount = 9500.0, tag = "", month = 2, year = 2025),
        TransactionEntity(date = "2025/02/04", place = "SSTC", category = "Sport", remark = "12堂課", amount = 18888.0, tag = "#滑雪初體驗", month = 2, year = 2025),
        TransactionEntity(date = "2025/02/04", place = "SSTC", category = "Sport", remark = "體驗課", amount = 1800.0, tag = "#滑雪初體驗", month = 2, year = 2025),

        // 1月2025
        TransactionEntity(date = "2025/01/24", place = "富邦", category = "Income", remark = "薪水+bonus", amount = -127825.0, tag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/05", place = "東湖", category = "Living", remark = "房租", amount = 9500.0, tag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/05", place = "網銀", category = "Giving", remark = "媽媽生活費", amount = 10000.0, tag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/04", place = "冒煙的喬", category = "Food", remark = "哥哥慶生", amount = 1369.0, tag = "#Alex", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/03", place = "網銀", category = "Giving", remark = "爸爸生活費", amount = 8000.0, tag = "", month = 1, year = 2025),
        TransactionEntity(date = "2025/01/01", place = "布納", category = "Food", remark = "午餐", amount = 1160.0, tag = "", month = 1, year = 2025)
    )

    /**
     * A-097 帳本預設分類。
     */
    fun getA097Categories(): List<CategoryEntity> = listOf(
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Food", iconName = "restaurant", colorValue = 0xFFF59E0B, sortOrder = 0,
            sampleKey = "bdb67286-ded9-4a0a-942d-e245b674bf72"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Income", iconName = "payments", colorValue = 0xFF10B981, isIncome = true, sortOrder = 1,
            sampleKey = "822a92fb-069d-4b5a-9277-9d4c15e5ab58"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Living", iconName = "home", colorValue = 0xFF6366F1, sortOrder = 2,
            sampleKey = "cbec48cb-f7bd-4a8e-9666-83cf42203447"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Giving", iconName = "favorite", colorValue = 0xFFEC4899, sortOrder = 3,
            sampleKey = "a0970001-0001-4000-8000-000000000001"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Transport", iconName = "directions_car", colorValue = 0xFF3B82F6, sortOrder = 4,
            sampleKey = "d0a559a5-f4c7-468d-9931-cfda1f17bf8c"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Entertainment", iconName = "sports_esports", colorValue = 0xFF8B5CF6, sortOrder = 5,
            sampleKey = "088dee87-af88-4d39-91ef-f533cf098422"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Tech", iconName = "laptop", colorValue = 0xFF06B6D4, sortOrder = 6,
            sampleKey = "a0970001-0002-4000-8000-000000000002"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Sport", iconName = "fitness_center", colorValue = 0xFF10B981, sortOrder = 7,
            sampleKey = "a0970001-0003-4000-8000-000000000003"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Pet", iconName = "pets", colorValue = 0xFFF97316, sortOrder = 8,
            sampleKey = "a0970001-0004-4000-8000-000000000004"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Health", iconName = "local_hospital", colorValue = 0xFFEF4444, sortOrder = 9,
            sampleKey = "a0970001-0005-4000-8000-000000000005"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Taxes & Insurance", iconName = "receipt_long", colorValue = 0xFF64748B, sortOrder = 10,
            sampleKey = "a0970001-0006-4000-8000-000000000006"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Household", iconName = "shopping_bag", colorValue = 0xFF84CC16, sortOrder = 11,
            sampleKey = "a0970001-0007-4000-8000-000000000007"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Donation", iconName = "volunteer_activism", colorValue = 0xFF14B8A6, sortOrder = 12,
            sampleKey = "a0970001-0008-4000-8000-000000000008"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Clothing", iconName = "checkroom", colorValue = 0xFFA855F7, sortOrder = 13,
            sampleKey = "a0970001-0009-4000-8000-000000000009"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Travel", iconName = "flight", colorValue = 0xFF0EA5E9, sortOrder = 14,
            sampleKey = "a0970001-0010-4000-8000-000000000010"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Beauty", iconName = "spa", colorValue = 0xFFF43F5E, sortOrder = 15,
            sampleKey = "a0970001-0011-4000-8000-000000000011"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Learning", iconName = "school", colorValue = 0xFFEAB308, sortOrder = 16,
            sampleKey = "a0970001-0012-4000-8000-000000000012"),
        CategoryEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "Others", iconName = "category", colorValue = 0xFF94A3B8, sortOrder = 17,
            sampleKey = "bb5f7780-7dba-4bec-a74a-d78fa277db72")
    )

    /**
     * A-097 帳本預設週期性交易。
     */
    fun getA097RecurringTransactions(): List<RecurringTransactionEntity> = listOf(
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "媽媽生活費", category = "Giving", place = "網銀", amount = 10000.0, isIncome = false, remark = "#Fix Expense", dayOfMonth = 5, isActive = true, sortOrder = 0, sampleKey = "a0970004-0001-4000-8000-000000000001"),
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "爸爸生活費", category = "Giving", place = "網銀", amount = 9000.0, isIncome = false, remark = "#Fix Expense", dayOfMonth = 5, isActive = true, sortOrder = 1, sampleKey = "a0970004-0002-4000-8000-000000000002"),
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "房租", category = "Living", place = "內湖", amount = 8500.0, isIncome = false, remark = "#Fix Expense", dayOfMonth = 5, isActive = true, sortOrder = 2, sampleKey = "a0970004-0003-4000-8000-000000000003"),
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "薪水", category = "Income", place = "富邦", amount = 105500.0, isIncome = true, remark = "", dayOfMonth = 5, isActive = true, sortOrder = 3, sampleKey = "a0970004-0004-4000-8000-000000000004"),
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "月租停車費", category = "Transport", place = "公司停車場", amount = 315.0, isIncome = false, remark = "#Fix Expense", dayOfMonth = 5, isActive = true, sortOrder = 4, sampleKey = "a0970004-0005-4000-8000-000000000005"),
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "月費", category = "Tech", place = "OpenAI", amount = 660.0, isIncome = false, remark = "#Fix Expense", dayOfMonth = 5, isActive = true, sortOrder = 5, sampleKey = "a0970004-0006-4000-8000-000000000006"),
        RecurringTransactionEntity(ownerUserId = "ae1f82ca-5f9d-4ec5-8d5c-65bec7f2c964", name = "自然保育捐款", category = "Donation", place = "TNF", amount = 300.0, isIncome = false, remark = "#Fix Expense", dayOfMonth = 5, isActive = true, sortOrder = 6, sampleKey = "a0970004-0007-4000-8000-000000000007")
    )
}
