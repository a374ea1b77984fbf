package com.example.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import java.net.URLDecoder
import java.util.UUID

/**
 * Stands in for Supabase: the PostgREST tables the app uses and the Google id-token sign-in
 * (auth/v1/token?grant_type=id_token). Rows live in memory per table. GET takes select, order
 * (a.asc,b.desc), offset, limit and eq./lte. filters; POST takes one row or a list (with
 * Prefer: resolution=merge-duplicates an upsert on id, else a duplicate id is a 409); PATCH and
 * DELETE take the same filters. As row-level security does, a caller sees, writes and changes only
 * rows whose user_id is its own (rows without user_id, such as fx_rates, are shared). Routes of
 * [StandInServer].
 */
object SupabaseStandIn {
    private val TABLES = setOf("transactions", "categories", "places", "hashtags", "recurring_transactions", "fx_rates")
    private val tables = HashMap<String, MutableList<MutableMap<String, Any?>>>()
    private val json = Moshi.Builder().build().adapter(Any::class.java).serializeNulls()

    @Synchronized
    fun reset() = tables.clear()

    @Synchronized
    fun handleRest(ex: HttpExchange) {
        if (ex.requestHeaders.getFirst("apikey") == null) return StandInServer.respond(ex, 401, """{"message":"No API key found in request"}""")
        val table = ex.requestURI.path.removePrefix("/rest/v1/")
        if (table !in TABLES) return StandInServer.respond(ex, 404, """{"message":"relation $table does not exist"}""")
        val rows = tables.getOrPut(table) { mutableListOf() }
        val user = bearerUser(ex)
        val query = query(ex)
        val filters = query.filterKeys { it !in setOf("select", "order", "offset", "limit") }
        val matching = { row: Map<String, Any?> ->
            (row["user_id"]?.let { it == user } ?: true) && filters.all { (col, f) -> matches(row[col], f) }
        }
        when (ex.requestMethod) {
            "GET" -> {
                var found = rows.filter(matching)
                query["order"]?.split(",")?.reversed()?.forEach { term ->
                    val col = term.substringBefore(".")
                    val desc = term.substringAfter(".", "asc").startsWith("desc")
                    found = found.sortedWith { a, b -> compare(a[col], b[col]).let { if (desc) -it else it } }
                }
                found = found.drop(query["offset"]?.toInt() ?: 0).take(query["limit"]?.toInt() ?: Int.MAX_VALUE)
                val select = query["select"]?.split(",")?.map { it.trim() }
                val out = if (select == null || "*" in select) found else found.map { r -> select.associateWith { r[it] } }
                StandInServer.respond(ex, 200, json.toJson(out))
            }
            "POST" -> {
                val body = json.fromJson(ex.requestBody.readBytes().decodeToString())
                @Suppress("UNCHECKED_CAST")
                val incoming = (if (body is List<*>) body else listOf(body)).map { HashMap(it as Map<String, Any?>) }
                val merge = ex.requestHeaders.getFirst("Prefer")?.contains("resolution=merge-duplicates") == true
                if (incoming.any { it["user_id"] != null && it["user_id"] != user }) {
                    return StandInServer.respond(ex, 403, """{"code":"42501","message":"new row violates row-level security policy"}""")
                }
                val ids = incoming.mapNotNull { it["id"] }
                if (!merge && (ids.size != ids.toSet().size || ids.any { id -> rows.any { it["id"] == id } })) {
                    return StandInServer.respond(ex, 409, """{"code":"23505","message":"duplicate key value violates unique constraint"}""")
                }
                incoming.forEach { row -> rows.find { it["id"] != null && it["id"] == row["id"] }?.putAll(row) ?: rows.add(row) }
                StandInServer.respond(ex, 201)
            }
            "PATCH" -> {
                @Suppress("UNCHECKED_CAST")
                val changes = json.fromJson(ex.requestBody.readBytes().decodeToString()) as Map<String, Any?>
                rows.filter(matching).forEach { it.putAll(changes) }
                StandInServer.respond(ex, 204)
            }
            "DELETE" -> {
                rows.removeAll(rows.filter(matching))
                StandInServer.respond(ex, 204)
            }
            else -> StandInServer.respond(ex, 405)
        }
    }

    /** Exchanges a Google ID token for a session; the user id is stable per account email. */
    fun handleAuth(ex: HttpExchange) {
        if (ex.requestURI.path != "/auth/v1/token" || query(ex)["grant_type"] != "id_token") {
            return StandInServer.respond(ex, 404)
        }
        val request = json.fromJson(ex.requestBody.readBytes().decodeToString()) as? Map<*, *>
        val email = ((request?.get("id_token") as? String)?.let { GoogleSignInStandIn.claims(it) }?.get("email") as? String)
            ?.takeIf { "@" in it } ?: return StandInServer.respond(ex, 400, """{"error":"invalid_grant","error_description":"Bad ID token"}""")
        val id = UUID.nameUUIDFromBytes("google:$email".toByteArray()).toString()
        val session = mapOf(
            "access_token" to GoogleSignInStandIn.jwt(mapOf("sub" to id, "email" to email, "role" to "authenticated")),
            "token_type" to "bearer",
            "expires_in" to 3600,
            "refresh_token" to UUID.randomUUID().toString(),
            "user" to mapOf("id" to id, "email" to email)
        )
        StandInServer.respond(ex, 200, json.toJson(session))
    }

    /** The signed-in user of the bearer token, or null for the project key. */
    private fun bearerUser(ex: HttpExchange): String? =
        ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            ?.let { GoogleSignInStandIn.claims(it) }?.get("sub") as? String

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split("&").filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8")
        }

    private fun matches(value: Any?, filter: String): Boolean {
        val operand = filter.substringAfter(".")
        return when (filter.substringBefore(".")) {
            "eq" -> value != null && compare(value, operand) == 0
            "lte" -> value != null && compare(value, operand) <= 0
            else -> throw IllegalArgumentException("unsupported filter $filter")
        }
    }

    /** Numbers compare as numbers, the rest as text; null sorts last, as PostgreSQL does ascending. */
    private fun compare(a: Any?, b: Any?): Int = when {
        a == null || b == null -> (a == null).compareTo(b == null)
        a is Number && (b is Number || b.toString().toDoubleOrNull() != null) ->
            a.toDouble().compareTo((b as? Number)?.toDouble() ?: b.toString().toDouble())
        else -> a.toString().compareTo(b.toString())
    }
}
