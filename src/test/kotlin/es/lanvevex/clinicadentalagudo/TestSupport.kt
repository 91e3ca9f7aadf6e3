package es.lanvevex.clinicadentalagudo

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import es.lanvevex.clinicadentalagudo.core.App
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.ui.DetailActivity
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import panel.PanelServer
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration

val app get() = RuntimeEnvironment.getApplication() as App

/** The bundled company, as the panel sends it, after [change]. */
fun companyJson(change: JsonObject.() -> Unit = {}): JsonObject =
        File("src/main/res/raw/cache.json").reader().use { JsonParser.parseReader(it).asJsonObject }.apply(change)

fun company(change: JsonObject.() -> Unit = {}): Company = Gson().fromJson(companyJson(change), Company::class.java)

/** Waits for the start's load, then has App.loader emit the bundled company after [change]. */
fun emitCompany(change: JsonObject.() -> Unit) {
    waitFor { app.loader.hasValue() }
    app.loader.onNext(company(change))
}

/**
 * The panel stand-in the app talks to. Call [use] from a @BeforeClass, so that it runs before the
 * App of the class's first test is created; each call starts a new panel with fresh data.
 */
object Panel {
    lateinit var server: PanelServer

    fun use(change: JsonObject.() -> Unit = {}): PanelServer {
        if (::server.isInitialized) server.stop()
        val file = File.createTempFile("company", ".json").apply { deleteOnExit(); writeText(companyJson(change).toString()) }
        server = PanelServer(file).start()
        up()
        return server
    }

    fun up() {
        System.setProperty("panel.url", server.url)
        System.setProperty("images.url", server.imagesUrl)
    }

    /** Points the app at a loopback port where nothing listens. */
    fun down() {
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("panel.url", "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/")
    }
}

/**
 * Runs the main looper until [condition] holds, while background work goes on; the clock moves on
 * too, for the delayed messages of background loopers (Picasso batches its results).
 */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in 10 s")
        Thread.sleep(10)
    }
}

/** Opens a section as the app does, once the company is loaded. */
fun openSection(section: DetailActivity.Section, goToContact: Boolean = false): DetailActivity = sectionScreen(section, goToContact).get()

/** The same, with the controller that can close it. */
fun sectionScreen(section: DetailActivity.Section, goToContact: Boolean = false): ActivityController<DetailActivity> {
    waitFor { app.loader.hasValue() }
    return Robolectric.buildActivity(DetailActivity::class.java, DetailActivity.getIntent(app, section, goToContact)).setup()
}

fun Intent.section() = DetailActivity.Section.values()[getIntExtra("ARG_SECTION", -1)]

/** Binds every item of the list, seen or not, and returns its views. */
fun RecyclerView.itemViews(): List<View> {
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map { position ->
        adapter.createViewHolder(this, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }
}

/** Binds one holder to item [first], then recycles it for item [then]; returns its view. */
fun RecyclerView.rebind(first: Int, then: Int): View {
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return adapter.createViewHolder(this, adapter.getItemViewType(first)).also { adapter.bindViewHolder(it, first); adapter.bindViewHolder(it, then) }.itemView
}

/**
 * Holds the app's io work until [block] calls triggerActions on the scheduler it is given, and
 * fails on a crash that a main-thread callback reports as uncaught.
 */
fun withHeldIo(block: (TestScheduler) -> Unit) {
    val io = TestScheduler()
    val thread = Thread.currentThread()
    val handler = thread.uncaughtExceptionHandler
    var crash: Throwable? = null
    RxJavaHooks.setOnIOScheduler { io }
    thread.setUncaughtExceptionHandler { _, e -> crash = e }
    try {
        block(io)
        crash?.let { throw it }
    } finally {
        RxJavaHooks.setOnIOScheduler(null)
        thread.uncaughtExceptionHandler = handler
    }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
