/*
 * Saves a FilterState into SharedPreferences and restores it, with each owner's values kept under
 * its own key prefix. load reads one snapshot of all entries and treats missing or wrongly typed
 * values as defaults. Unknown enum names, out-of-range numbers and unusable custom dates are also
 * reset. save writes every field back under the same names that load reads.
 */
package com.example.ui.filters

import android.content.SharedPreferences

class FilterStateStore(private val prefs: SharedPreferences) {
    fun load(ownerId: String): FilterState {
        val values = prefs.all
        val p = prefix(ownerId)
        val d = FilterState()
        // Each helper casts the stored value and falls back when the key is missing or holds
        // another type.
        fun text(name: String, fallback: String = "") = values[p + name] as? String ?: fallback
        fun nullableText(name: String) = values[p + name] as? String
        fun flag(name: String, fallback: Boolean) = values[p + name] as? Boolean ?: fallback
        fun number(name: String) = values[p + name] as? Int ?: 0
        val state = FilterState(
            TimePreset.values().firstOrNull { it.name == text("timePreset") } ?: d.timePreset,
            text("customStart"),
            text("customEnd"),
            number("selectedYear").takeIf { it in 0..9999 } ?: 0,
            number("selectedMonth").takeIf { it in 0..12 } ?: 0,
            FlowType.values().firstOrNull { it.name == text("type") } ?: d.type,
            nullableText("place"),
            nullableText("tag"),
            nullableText("category"),
            flag("excludeFixed", d.excludeFixed),
            flag("deductDiscount", d.deductDiscount),
            flag("includeAdvance", d.includeAdvance)
        )
        // An invalid custom range resets all time fields to their defaults. Otherwise, only custom
        // dates that are neither empty nor parseable are cleared.
        return if (state.timePreset == TimePreset.CUSTOM && state.dateRange(todayDate()) == null) {
            state.copy(timePreset = d.timePreset, customStart = "", customEnd = "", selectedYear = 0, selectedMonth = 0)
        } else state.copy(
            customStart = state.customStart.takeIf { it.isEmpty() || parseDate(it) != null } ?: "",
            customEnd = state.customEnd.takeIf { it.isEmpty() || parseDate(it) != null } ?: ""
        )
    }
    fun save(ownerId: String, state: FilterState) = prefs.edit().apply {
        val p = prefix(ownerId)
        putString(p + "timePreset", state.timePreset.name)
        putString(p + "customStart", state.customStart); putString(p + "customEnd", state.customEnd)
        putInt(p + "selectedYear", state.selectedYear); putInt(p + "selectedMonth", state.selectedMonth)
        // Under SharedPreferences, putString with null removes the key, so load reads these back
        // as null.
        putString(p + "type", state.type.name); putString(p + "place", state.place)
        putString(p + "tag", state.tag); putString(p + "category", state.category)
        putBoolean(p + "excludeFixed", state.excludeFixed); putBoolean(p + "deductDiscount", state.deductDiscount)
        putBoolean(p + "includeAdvance", state.includeAdvance)
    }.apply()
    // The id length keeps keys of different owners from colliding.
    private fun prefix(ownerId: String) = "filters:${ownerId.length}:$ownerId:"
}
