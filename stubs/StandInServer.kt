package com.example.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Stands in for the app's outside servers on this machine: one in-process HTTP server on
 * 127.0.0.1 serving [SupabaseStandIn] (rest/v1, auth/v1) and [UpdateServerStandIn] (/api/version,
 * /version.json). start() points the app's settings (supabase.url, update.api.url,
 * update.fallback.url) at it and returns the bound port (0 picks a free one); stop() clears them.
 */
object StandInServer {
    const val DEFAULT_PORT = 54321
    private var server: HttpServer? = null

    @Synchronized
    fun start(port: Int = DEFAULT_PORT): Int {
        stop()
        SupabaseStandIn.reset()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/rest/v1/") { guard(it, SupabaseStandIn::handleRest) }
        s.createContext("/auth/v1/") { guard(it, SupabaseStandIn::handleAuth) }
        s.createContext("/api/version") { guard(it, UpdateServerStandIn::handle) }
        s.createContext("/version.json") { guard(it, UpdateServerStandIn::handle) }
        s.start()
        server = s
        val url = "http://127.0.0.1:${s.address.port}"
        System.setProperty("supabase.url", "$url/")
        System.setProperty("update.api.url", "$url/api/version")
        System.setProperty("update.fallback.url", "$url/version.json")
        return s.address.port
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        listOf("supabase.url", "update.api.url", "update.fallback.url").forEach { System.clearProperty(it) }
    }

    private fun guard(ex: HttpExchange, handler: (HttpExchange) -> Unit) {
        try {
            handler(ex)
        } catch (e: Exception) {
            respond(ex, 400, """{"message":"${e.message?.replace("\"", "'")}"}""")
        } finally {
            ex.close()
        }
    }

    internal fun respond(ex: HttpExchange, code: Int, body: String? = null) {
        val bytes = body?.toByteArray() ?: ByteArray(0)
        if (bytes.isNotEmpty()) ex.responseHeaders.set("Content-Type", "application/json")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) ex.responseBody.write(bytes)
    }
}
