// Stand-in for the app's backend and for the host of the config file (servers that can't be had here): an HTTPS
// server on 127.0.0.1:443 with the JVM's default SSL context. GET /path answers the JSON of data["path"], 404
// where there is none; a list is paged by the query's page (from 1) and size.
package backend

import com.google.gson.Gson
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.net.InetSocketAddress
import javax.net.ssl.SSLContext

class BackendServer(private val data: Map<String, Any>) {
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", 443), 0)

    init {
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getDefault())
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.query.orEmpty().split("&").associate { it.substringBefore("=") to it.substringAfter("=") }
            var answer = data[exchange.requestURI.path.removePrefix("/")]
            val page = query["page"]?.toIntOrNull()
            val size = query["size"]?.toIntOrNull()
            if (answer is List<*> && page != null && size != null) answer = answer.drop((page - 1) * size).take(size)
            val body = answer?.let { Gson().toJson(it).toByteArray() }
            exchange.sendResponseHeaders(if (body == null) 404 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { body?.let(it::write) }
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
