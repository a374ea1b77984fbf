/*
 * Turns a RecurringTransactionEntity into the parameters of an INSERT OR REPLACE into
 * recurring_transactions for Room to run. createQuery supplies the SQL with 14 placeholders, and
 * bind fills them in column order, storing booleans as 1 or 0.
 */
package com.example.data.dao

import androidx.room.EntityInsertAdapter
import androidx.sqlite.SQLiteStatement

import com.example.data.model.RecurringTransactionEntity

class RecurringTransactionInsertAdapter : EntityInsertAdapter<RecurringTransactionEntity>() {
    /**
     * nullif binds an id of 0 as NULL and keeps any other id. OR REPLACE means a row whose key
     * clashes with an existing one replaces that row instead of failing.
     */
    protected override fun createQuery(): String = "INSERT OR REPLACE INTO `recurring_transactions` (`id`,`userId`,`uuid`,`isSynced`,`item`,`place`,`category`,`amount`,`isIncome`,`hashtag`,`dayOfMonth`,`isEnabled`,`lastExecutedMonthYear`,`orderIndex`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

    protected override fun bind(statement: SQLiteStatement, entity: RecurringTransactionEntity) {
        // Each index must match its position in the column list of createQuery. Shifting one
        // binding would write every later value into the wrong column.
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.userId)
        statement.bindText(3, entity.uuid)
        // Booleans are bound as integers: true becomes 1 and false becomes 0.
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
    }
}
