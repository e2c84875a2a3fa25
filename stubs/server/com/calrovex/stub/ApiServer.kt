// Stand-in for the app's API server (a game's server that can't be had here): a small HTTP server on
// this machine answering games, details and wins from stubs/server/api-data.json. Config reads its
// base URL from the "calrovex.api" setting, which the tests and the start command point at it.
package com.calrovex.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class ApiServer private constructor(private val data: JSONObject) {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/games") { answer(it, JSONObject().put("result", data.getJSONArray("games"))) }
        server.createContext("/details") { answer(it, details(form(it)["mobile"] ?: "")) }
        server.createContext("/wins") {
            val form = form(it)
            answer(it, wins(form["mobile"] ?: "", form["start_date"] ?: "", form["end_date"] ?: ""))
        }
        server.start()
    }

    val baseUrl: String
        get() = "http://${server.address.hostString}:${server.address.port}/"

    fun stop() = server.stop(0)

    /** A known mobile gets its account data; an unknown one success "0" with a message. */
    private fun details(mobile: String): JSONObject {
        val users = data.getJSONObject("users")
        if (!users.has(mobile)) {
            return JSONObject().put("success", "0").put("data", JSONObject().put("msg", data.getString("unknown_user_message")))
        }
        return JSONObject().put("success", "1").put("data", users.getJSONObject(mobile))
    }

    /** The wins of that mobile dated from start to end (yyyy-MM-dd, both included). */
    private fun wins(mobile: String, start: String, end: String): JSONObject {
        val all = data.getJSONArray("wins")
        val found = JSONArray()
        for (i in 0 until all.length()) {
            val win = all.getJSONObject(i)
            val date = win.getString("date")
            if (win.getString("mobile") == mobile && date >= start && date <= end) found.put(win)
        }
        return JSONObject().put("result", found)
    }

    private fun form(exchange: HttpExchange): Map<String, String> =
        String(exchange.requestBody.readBytes()).split("&").filter { "=" in it }.associate {
            URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }

    private fun answer(exchange: HttpExchange, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.set("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        /** Starts a server on a free loopback port, answering from the data file, and points Config's base URL at it. */
        fun start(): ApiServer {
            val api = ApiServer(JSONObject(File("stubs/server/api-data.json").readText()))
            System.setProperty("calrovex.api", api.baseUrl)
            return api
        }
    }
}
