/*
 * Stand-in for the clinic's web panel, which cannot be had here: a small HTTP server on loopback
 * that answers the four calls of NetworkManager.PanelService and serves the company's images.
 * It works on its own data: the company is loaded from a JSON file in the panel's format (by
 * default the app's bundled res/raw/cache.json); votes, comments and appointment requests change
 * what it holds, and later GETs show those changes.
 *
 * By itself: mvn -q compile exec:java -Dexec.mainClass=panel.PanelServerKt -Dexec.arguments=8080
 */
package panel

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Date

class PanelServer(companyFile: File = File("src/main/res/raw/cache.json"),
                  private val imagesDir: File = File("stubs/panel/imagenes"),
                  port: Int = 0) {

    private val gson = Gson()
    private val company: JsonObject = companyFile.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    /** Appointment requests, in the order received. */
    val contacts = mutableListOf<JsonObject>()

    /** Base URL of the panel's API, as NetworkManager's "panel.url" setting takes it. */
    val url get() = "http://${server.address.address.hostAddress}:${server.address.port}/"

    /** Base URL of the images, as ImageResolver's "images.url" setting takes it. */
    val imagesUrl get() = "${url}imagenes/anuncios"

    init {
        server.createContext("/api/anuncios/") { exchange -> synchronized(this) { answer(exchange) } }
        server.createContext("/imagenes/anuncios/") { exchange -> serveImage(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        // /api/anuncios/{id} or /api/anuncios/{id}/{votos|comentarios|contactos}
        val parts = exchange.requestURI.path.removePrefix("/api/anuncios/").split('/')
        val id = parts[0]
        val action = parts.getOrNull(1)
        if (id != company.get("id").asString) {
            return reply(exchange, if (action == null) 404 else 200, result("error", "No existe el negocio $id."))
        }
        if (action == null) {
            return reply(exchange, 200, company)
        }
        val body = exchange.requestBody.reader(Charsets.UTF_8).use { JsonParser.parseReader(it).asJsonObject }
        when (action) {
            "votos" -> {
                val rating = body.get("valor")?.asInt ?: 0
                if (rating !in 1..5) {
                    return reply(exchange, 200, result("error", "La valoración debe estar entre 1 y 5."))
                }
                val votes = company.getAsJsonObject("votaciones") ?: JsonObject().also { company.add("votaciones", it) }
                votes.addProperty("votos", (votes.get("votos")?.asInt ?: 0) + 1)
                votes.addProperty("valoracion", (votes.get("valoracion")?.asFloat ?: 0f) + rating)
                reply(exchange, 200, result("ok", "Gracias por tu valoración."))
            }
            "comentarios" -> {
                val comments = company.getAsJsonArray("comentarios") ?: JsonArray().also { company.add("comentarios", it) }
                body.addProperty("id", (comments.size() + 1).toString())
                body.addProperty("id_negocio", id)
                body.addProperty("fecha", SimpleDateFormat("yyyy-MM-dd").format(Date()))
                comments.add(body)
                reply(exchange, 200, result("ok", "Gracias por tu comentario."))
            }
            "contactos" -> {
                contacts += body
                reply(exchange, 200, result("ok", "Hemos recibido tu solicitud de cita."))
            }
            else -> reply(exchange, 404, result("error", "Petición desconocida."))
        }
    }

    // /imagenes/anuncios/{id}[/{px}px]/{name}: the file of that name in the images folder
    private fun serveImage(exchange: HttpExchange) {
        val file = File(imagesDir, exchange.requestURI.path.substringAfterLast('/'))
        val bytes = if (file.isFile) file.readBytes() else null
        exchange.responseHeaders.add("Content-Type", "image/png")
        exchange.sendResponseHeaders(if (bytes != null) 200 else 404, bytes?.size?.toLong() ?: -1)
        exchange.responseBody.use { out -> bytes?.let { out.write(it) } }
    }

    private fun result(type: String, sms: String) = JsonObject().apply {
        addProperty("tipo", type)
        addProperty("sms", sms)
    }

    private fun reply(exchange: HttpExchange, status: Int, json: JsonObject) {
        val bytes = gson.toJson(json).toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}

/** Arguments: port (default 8080), company JSON file, images folder. */
fun main(args: Array<String>) {
    val server = PanelServer(File(args.getOrElse(1) { "src/main/res/raw/cache.json" }),
            File(args.getOrElse(2) { "stubs/panel/imagenes" }),
            args.getOrElse(0) { "8080" }.toInt()).start()
    println("Panel stand-in at ${server.url} (images at ${server.imagesUrl})")
}
