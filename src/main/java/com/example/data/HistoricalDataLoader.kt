/*
 * Reads transactions.csv from the app assets and turns each usable line into a TransactionEntity
 * for the local guest user, already marked as synced. Each line is split by parseCsvLine, stripped
 * of currency markup, and signed so income is negative. Month and year fall back to parts of the
 * date, and each row gets a deterministic uuid. Any exception is printed and the rows built so far
 * are returned, so callers may get a partial or empty list instead of an error.
 */
package com.example.data

import android.content.Context
import com.example.data.model.TransactionEntity
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.UUID

object HistoricalDataLoader {
    /**
     * Expected column order is date, place, category, item, amount, hashtag, month, year. Only the
     * first five are required.
     */
    fun loadFromAssets(context: Context): List<TransactionEntity> {
        val list = mutableListOf<TransactionEntity>()
        try {
            val inputStream = context.assets.open("transactions.csv")
            val reader = BufferedReader(InputStreamReader(inputStream, Charsets.UTF_8))
            var line: String?
            
            // Skip header
            reader.readLine()
            
            while (reader.readLine().also { line = it } != null) {
                val rawLine = line?.trim() ?: continue
                // Blank lines are skipped, and so is any repeated header line that starts with
                // "Date,".
                if (rawLine.isEmpty() || rawLine.startsWith("Date,", ignoreCase = true)) continue
                
                // Split outside of double-quotes for custom parsing
                val parts = parseCsvLine(rawLine)
                // Rows with fewer than five fields are dropped. Missing optional fields read as
                // "".
                if (parts.size < 5) continue
                
                val dateStr = parts[0].trim()
                val place = parts.getOrNull(1)?.trim() ?: ""
                val category = parts.getOrNull(2)?.trim() ?: ""
                val item = parts.getOrNull(3)?.trim() ?: ""
                val amtStrRaw = parts.getOrNull(4)?.trim() ?: ""
                val hashtag = parts.getOrNull(5)?.trim() ?: ""
                val monthRaw = parts.getOrNull(6)?.trim() ?: ""
                val yearRaw = parts.getOrNull(7)?.trim() ?: ""
                
                var isIncome = false
                // "NT$1,250" becomes "1250", and "-$300" becomes "-300".
                val cleanAmt = amtStrRaw
                    .replace("NT$", "")
                    .replace("$", "")
                    .replace(",", "")
                    .trim()
                
                val finalClean = if (cleanAmt.startsWith("-")) {
                    isIncome = true
                    cleanAmt.substring(1).trim()
                } else {
                    cleanAmt
                }
                
                // An amount that cannot be parsed becomes 0.0, and the row is still kept.
                val parsedAmt = finalClean.toDoubleOrNull() ?: 0.0
                if (category.equals("Income", ignoreCase = true)) {
                    isIncome = true
                }
                
                // Income is stored negative and expenses positive. For example, "-300" under Food
                // gives -300.0, and "500" under Income also gives -500.0.
                val actualAmt = if (isIncome) -kotlin.math.abs(parsedAmt) else kotlin.math.abs(parsedAmt)
                
                // When the month and year columns are missing or not numeric, they come from the
                // date split on "/". For example, "2024/03/15" gives month 3 and year 2024.
                // Otherwise the literal defaults are used.
                val mValue = monthRaw.toIntOrNull() ?: dateStr.split("/").getOrNull(1)?.toIntOrNull() ?: 1
                val yValue = yearRaw.toIntOrNull() ?: dateStr.split("/").getOrNull(0)?.toIntOrNull() ?: 2026
                
                // Deterministic uuid from date|place|item|amount, so the same row always gets the same uuid.
                val hKey = "$dateStr|$place|$item|$actualAmt"
                // The amount enters the key as the signed Double, so a source value of "-300"
                // contributes "-300.0".
                val detId = UUID.nameUUIDFromBytes(hKey.toByteArray(Charsets.UTF_8)).toString()
                
                list.add(
                    TransactionEntity(
                        userId = "local_guest",
                        uuid = detId,
                        isSynced = true,
                        date = dateStr,
                        place = place,
                        category = category.ifBlank { "Other" },
                        item = item,
                        amount = actualAmt,
                        hashtag = hashtag,
                        month = mValue,
                        year = yValue
                    )
                )
            }
            reader.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Each double quote toggles quoted mode and is dropped. Commas inside quotes stay in the
     * field, so `a,"Shop, Inc",b` splits into a, Shop, Inc (one field) and b.
     */
    private fun parseCsvLine(line: String): List<String> {
        val list = mutableListOf<String>()
        var current = StringBuilder()
        var inQuotes = false
        for (char in line) {
            when {
                char == '"' -> {
                    inQuotes = !inQuotes
                }
                char == ',' && !inQuotes -> {
                    list.add(current.toString())
                    current = StringBuilder()
                }
                else -> {
                    current.append(char)
                }
            }
        }
        // The last field is always appended, so n unquoted commas give n+1 fields, and an empty
        // line gives one empty field.
        list.add(current.toString())
        return list
    }
}
