/*
 * Declares Retrofit suspend calls for a Supabase backend: one token exchange under auth/v1 and,
 * under rest/v1, reads, writes and deletes for transactions, categories, places, hashtags and
 * recurring transactions, plus an exchange-rate lookup. Reads pass PostgREST select and order
 * parameters. The paged reads default to offset 0 and limit 1000, so a caller wanting more rows
 * must advance offset. Writes send a Prefer header where merge-duplicates turns a POST into an
 * upsert on conflicting keys, and return=minimal asks for no response body, which is why those
 * methods return Unit.
 */
package com.example.data.remote

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Query

interface SupabaseApiService {
    // Auth
    /**
     * 使用 ID Token 登入 Supabase。
     */
    @POST("auth/v1/token?grant_type=id_token")
    suspend fun signInWithIdToken(
        @Body request: SupabaseIdTokenRequest
    ): SupabaseAuthResponse

    // Transactions
    @GET("rest/v1/transactions")
    suspend fun getTransactions(
        @Query("select") select: String = "*",
        @Query("order") order: String = "date.desc,created_at.desc,id.desc",
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 1000
    ): List<SupabaseTransactionDto>

    /**
     * Because merge-duplicates is set, posting a transaction whose key already exists updates that
     * row instead of being rejected.
     */
    @POST("rest/v1/transactions")
    suspend fun insertTransaction(
        @Body transaction: SupabaseTransactionDto,
        @Header("Prefer") prefer: String = "resolution=merge-duplicates,return=minimal"
    )

    /**
     * Unlike the single insert, this batch sends no merge-duplicates, so a key already on the
     * server makes PostgREST reject the request.
     */
    @POST("rest/v1/transactions")
    suspend fun insertTransactions(
        @Body transactions: List<SupabaseTransactionDto>,
        @Header("Prefer") prefer: String = "return=minimal"
    )

    /**
     * idQuery is a PostgREST filter value such as eq.42, which selects the rows to change. The map
     * keys are column names.
     */
    @PATCH("rest/v1/transactions")
    suspend fun updateTransaction(
        @Query("id") idQuery: String,
        @Body body: Map<String, String?>
    )

    /**
     * idQuery uses the same filter form as updateTransaction, and every row it matches is removed.
     */
    @DELETE("rest/v1/transactions")
    suspend fun deleteTransaction(
        @Query("id") idQuery: String
    )

    // Categories
    @GET("rest/v1/categories")
    suspend fun getCategories(
        @Query("select") select: String = "*",
        @Query("order") order: String = "order_index.asc,id.asc"
    ): List<SupabaseCategoryDto>

    /**
     * This is an upsert: merge-duplicates makes an existing category with the same key be
     * overwritten rather than conflict.
     */
    @POST("rest/v1/categories")
    suspend fun upsertCategory(
        @Body category: SupabaseCategoryDto,
        @Header("Prefer") prefer: String = "resolution=merge-duplicates,return=minimal"
    )

    @DELETE("rest/v1/categories")
    suspend fun deleteCategory(
        @Query("id") idQuery: String
    )

    // Places
    @GET("rest/v1/places")
    suspend fun getPlaces(
        @Query("select") select: String = "*",
        @Query("order") order: String = "order_index.asc,id.asc",
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 1000
    ): List<SupabasePlaceDto>

    @POST("rest/v1/places")
    suspend fun upsertPlace(
        @Body place: SupabasePlaceDto,
        @Header("Prefer") prefer: String = "resolution=merge-duplicates,return=minimal"
    )

    @DELETE("rest/v1/places")
    suspend fun deletePlace(
        @Query("id") idQuery: String
    )

    // Hashtags
    @GET("rest/v1/hashtags")
    suspend fun getHashtags(
        @Query("select") select: String = "*",
        @Query("order") order: String = "id.asc",
        @Query("offset") offset: Int = 0,
        @Query("limit") limit: Int = 1000
    ): List<SupabaseHashtagDto>

    @POST("rest/v1/hashtags")
    suspend fun upsertHashtag(
        @Body hashtag: SupabaseHashtagDto,
        @Header("Prefer") prefer: String = "resolution=merge-duplicates,return=minimal"
    )

    @DELETE("rest/v1/hashtags")
    suspend fun deleteHashtag(
        @Query("id") idQuery: String
    )

    /**
     * This read has no offset or limit parameters, so it is a single unpaged request, unlike
     * places and hashtags.
     */
    @GET("rest/v1/recurring_transactions")
    suspend fun getRecurringTransactions(
        @Query("select") select: String = "*",
        @Query("order") order: String = "order_index.asc,id.asc"
    ): List<SupabaseRecurringTransactionDto>

    @POST("rest/v1/recurring_transactions")
    suspend fun upsertRecurringTransaction(
        @Body recurring: SupabaseRecurringTransactionDto,
        @Header("Prefer") prefer: String = "resolution=merge-duplicates,return=minimal"
    )

    @DELETE("rest/v1/recurring_transactions")
    suspend fun deleteRecurringTransaction(
        @Query("id") idQuery: String
    )

    /**
     * currency and rateDate are PostgREST filters. With order rate_date.desc and limit 1, the list
     * holds at most one row. For example, an lte filter on rate_date yields the newest rate on or
     * before that day.
     */
    @GET("rest/v1/fx_rates")
    suspend fun getFxRates(
        @Query("currency") currency: String,
        @Query("rate_date") rateDate: String,
        @Query("select") select: String = "rate_date,twd_per_unit",
        @Query("order") order: String = "rate_date.desc",
        @Query("limit") limit: Int = 1
    ): List<SupabaseFxRateDto>
}
