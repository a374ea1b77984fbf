/*
 * States of an app update check: idle, checking, or a result holding the newer version, the
 * current version, or an error message.
 */
package com.example.data.model

// ── 更新状态 ───────────────────────────────────────────────────────────────────

sealed class AppUpdateState {
    object Idle : AppUpdateState()
    object Checking : AppUpdateState()
    data class UpdateAvailable(val versionInfo: AppVersionResponse) : AppUpdateState()
    data class UpToDate(val currentVersion: String) : AppUpdateState()
    data class Error(val message: String) : AppUpdateState()
}
