/*
 * Binds a RecurringTransactionEntity to an UPDATE OR ABORT on recurring_transactions, which
 * rewrites every column of the row whose id equals the entity's id. Placeholders 1 to 14 carry the
 * new values in column order. Placeholder 15 carries the id for the WHERE clause.
 */
package com.example.data.dao

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.sqlite.SQLiteStatement

import com.example.data.model.RecurringTransactionEntity

class RecurringTransactionUpdateAdapter : EntityDeleteOrUpdateAdapter<RecurringTransactionEntity>() {
    /**
     * OR ABORT makes a constraint violation cancel this statement with an error instead of
     * replacing rows. If no row has the given id, the statement changes nothing.
     */
    protected override fun createQuery(): String = "UPDATE OR ABORT `recurring_transactions` SET `id` = ?,`userId` = ?,`uuid` = ?,`isSynced` = ?,`item` = ?,`place` = ?,`category` = ?,`amount` = ?,`isIncome` = ?,`hashtag` = ?,`dayOfMonth` = ?,`isEnabled` = ?,`lastExecutedMonthYear` = ?,`orderIndex` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: RecurringTransactionEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        // Booleans use the same 1/0 encoding as the insert adapter, so both adapters write
        // identical column values.
        val _tmp: Int = if (entity.isSynced) 1 else 0
        statement.bindLong(4, _tmp.toLong())
        statement.bindText(5, entity.item)
        statement.bindText(6, entity.place)
        statement.bindText(7, entity.category)
        statement.bindDouble(8, entity.amount)
        val _tmp_1: Int = if (entity.isIncome) 1 else 0
        statement.bindLong(9, _tmp_1.toLong())
        statement.bindText(10, entity.hashtag)
        statement.bindLong(11, entity.dayOfMonth.toLong())
        val _tmp_2: Int = if (entity.isEnabled) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
        statement.bindText(13, entity.lastExecutedMonthYear)
        statement.bindLong(14, entity.orderIndex.toLong())
        // The WHERE key reuses entity.id, which is also written to the id column. The row is
        // therefore found by the same value it is set to, so its id stays unchanged.
        statement.bindLong(15, entity.id)
    }
}
