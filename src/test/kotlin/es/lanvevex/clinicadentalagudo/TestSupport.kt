package es.lanvevex.clinicadentalagudo

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import panel.PanelServer
import java.net.InetAddress
import java.net.ServerSocket

/**
 * The panel stand-in, one per test sandbox, started before the App of a test class is created
 * (call [use] from a @BeforeClass). Tests that change its data assert on differences.
 */
object Panel {
    val server by lazy { PanelServer().start() }

    fun use() {
        System.setProperty("panel.url", server.url)
        System.setProperty("images.url", server.imagesUrl)
    }

    /** Points the app at a loopback port where nothing listens. */
    fun down() {
        val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        System.setProperty("panel.url", "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/")
    }
}

/** Runs the main looper until [condition] holds, while background work goes on. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in 10 s")
        Thread.sleep(10)
    }
}

/** Binds every item of the list, seen or not, and returns its views. */
fun RecyclerView.itemViews(): List<View> {
    @Suppress("UNCHECKED_CAST")
    val adapter = adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
    return (0 until adapter.itemCount).map { position ->
        adapter.createViewHolder(this, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }.itemView
    }
}

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
