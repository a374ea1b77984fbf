package com.example.data.remote

import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Builds the Supabase REST/auth client. The base URL and the project key are read from the system
 * properties `supabase.url` and `supabase.key` (default: the local stand-in on 127.0.0.1:54321);
 * [api] is rebuilt when either changes.
 */
object SupabaseClient {
    const val DEFAULT_URL = "http://127.0.0.1:54321/"
    const val DEFAULT_KEY = "local-anon-key"

    /** The signed-in session's access token, set by AuthManager; null when signed out. */
    @Volatile
    var accessToken: String? = null

    private var built: Pair<String, SupabaseApiService>? = null

    val api: SupabaseApiService
        @Synchronized get() {
            val url = System.getProperty("supabase.url", DEFAULT_URL)
            val key = System.getProperty("supabase.key", DEFAULT_KEY)
            built?.takeIf { it.first == "$url $key" }?.let { return it.second }
            val http = OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor { chain ->
                    // Signed out, the project key stands in as the bearer token.
                    chain.proceed(
                        chain.request().newBuilder()
                            .header("apikey", key)
                            .header("Authorization", "Bearer ${accessToken ?: key}")
                            .build()
                    )
                }
                .build()
            val service = Retrofit.Builder()
                .baseUrl(if (url.endsWith("/")) url else "$url/")
                .client(http)
                .addConverterFactory(MoshiConverterFactory.create(Moshi.Builder().build()))
                .build()
                .create(SupabaseApiService::class.java)
            built = "$url $key" to service
            return service
        }
}
