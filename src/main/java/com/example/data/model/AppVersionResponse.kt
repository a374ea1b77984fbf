package com.example.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ── API 响应模型 ───────────────────────────────────────────────────────────────

@JsonClass(generateAdapter = true)
data class AppVersionResponse(
    @Json(name = "versionCode")          val versionCode: Int         = 1,
    @Json(name = "versionName")          val versionName: String      = "1.0.0",
    @Json(name = "apkUrl")               val apkUrl: String           = "https://downloads.example/download",
    @Json(name = "releaseDate")          val releaseDate: String?     = null,
    @Json(name = "changelog")            val changelog: List<String>  = emptyList(),
    @Json(name = "forceUpdate")          val forceUpdate: Boolean     = false,
    @Json(name = "minSupportedVersion")  val minSupportedVersion: Int = 1,
    @Json(name = "fileSizeBytes")        val fileSizeBytes: String?   = null,
)
