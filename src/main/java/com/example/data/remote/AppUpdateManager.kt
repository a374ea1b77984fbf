package com.example.data.remote

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.example.data.model.AppUpdateState
import com.example.data.model.AppVersionResponse
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

object AppUpdateManager {
    private const val TAG = "AppUpdateManager"
    // Settings (system properties update.api.url / update.fallback.url), so runs can point them
    // at the local stand-in.
    private val API_VERSION_URL get() = System.getProperty("update.api.url", "https://app-updates.example/api/version")
    private val FALLBACK_VERSION_URL get() = System.getProperty("update.fallback.url", "https://app-updates.example/version.json")

    private val moshi: Moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .build()

    private val jsonAdapter = moshi.adapter(AppVersionResponse::class.java)

    // Standard configured OkHttp client with timeouts
    private val httpClient: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .build()

    /**
     * Asynchronously checks for updates from the remote endpoint.
     * Automatically attempts fallback version.json if the primary endpoint is unreachable.
     */
    suspend fun checkForUpdates(currentVersionCode: Int = 6, currentVersionName: String = "1.4.0"): AppUpdateState = withContext(Dispatchers.IO) {
        // Stays null when a request throws or returns a non-2xx status; null or blank then
        // triggers the fallback request.
        var responseBody: String? = null

        // Try /api/version first
        try {
            val request = Request.Builder()
                .url(API_VERSION_URL)
                .header("Accept", "application/json")
                .header("User-Agent", "CoCoBu-Android/$currentVersionName (Build $currentVersionCode)")
                .build()
            
            // use closes the response on every status, so a non-2xx answer frees its connection.
            httpClient.newCall(request).execute().use { response ->
                if (response.isSuccessful) {
                    responseBody = response.body?.string()
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to fetch from $API_VERSION_URL: ${e.message}")
        }

        // Try fallback version.json if /api/version was unreachable or body was null or blank
        if (responseBody.isNullOrBlank()) {
            // The fallback request sends no User-Agent, so this path does not report the app
            // version.
            try {
                val fallbackRequest = Request.Builder()
                    .url(FALLBACK_VERSION_URL)
                    .header("Accept", "application/json")
                    .build()
                httpClient.newCall(fallbackRequest).execute().use { response ->
                    if (response.isSuccessful) {
                        responseBody = response.body?.string()
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Fallback to $FALLBACK_VERSION_URL failed: ${e.message}")
            }
        }

        // Network failures on both endpoints surface as an Error state rather than an exception.
        if (responseBody.isNullOrBlank()) {
            return@withContext AppUpdateState.Error("無法連線至更新伺服器 (app-updates.example)")
        }

        return@withContext try {
            // A literal JSON null returns the parse-error state; malformed JSON throws and lands
            // in the catch below.
            val remoteVersionResponse = jsonAdapter.fromJson(responseBody)
                ?: return@withContext AppUpdateState.Error("更新資訊解析失敗")

            // Compare remote code with app version code
            Log.d(TAG, "Current code=$currentVersionCode, Remote code=${remoteVersionResponse.versionCode}")
            
            // Strictly greater: with current code 6, remote 7 offers an update, while remote 6 or
            // 5 reports up to date.
            if (remoteVersionResponse.versionCode > currentVersionCode) {
                AppUpdateState.UpdateAvailable(remoteVersionResponse)
            } else {
                AppUpdateState.UpToDate(currentVersionName)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to parse update json: ${e.message}", e)
            AppUpdateState.Error("解析更新資料時發生錯誤：${e.localizedMessage}")
        }
    }

    /**
     * Launches an intent to open the download page in an external web browser.
     */
    fun launchDownloadIntent(context: Context, downloadUrl: String = "https://app-updates.example/download") {
        // If no app can open the URL, the failure is only logged.
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl))
            // Required when context is not an Activity, such as an application context; without it
            // startActivity throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to start download intent: ${e.message}")
        }
    }
}
