package com.example.stubs

import com.sun.net.httpserver.HttpExchange

/**
 * Stands in for the update server (app-updates.example) that AppUpdateManager asks for the newest
 * version: GET /api/version and /version.json serve [versionJson] as given, or 404 while it is null.
 * Routes of [StandInServer].
 */
object UpdateServerStandIn {
    @Volatile
    var versionJson: String? = null

    fun handle(ex: HttpExchange) {
        val body = versionJson
        if (body == null) StandInServer.respond(ex, 404) else StandInServer.respond(ex, 200, body)
    }
}
