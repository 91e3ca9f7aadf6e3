/*
 * Robolectric tests for MainActivity. They cover the grid of section buttons, which buttons appear
 * for the company data, the notice shown for a disabled company, the video button following
 * connectivity, and the row of social links. mainWith edits the company before the activity is
 * built, and each test reads the started intents from the Robolectric shadow.
 */
package es.lanvevex.clinicadentalagudo

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import es.lanvevex.clinicadentalagudo.ui.MainActivity
import es.lanvevex.clinicadentalagudo.ui.YouTubeActivity
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 3 (main screen) and job 14 (store and social links). */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    companion object {
        /**
         * Runs once before any test in the class, so every test shares the same panel setup.
         */
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    /**
     * Applies change to the company JSON before setup, so the screen is built from the edited
     * data.
     */
    private fun mainWith(change: com.google.gson.JsonObject.() -> Unit = {}): MainActivity {
        emitCompany(change)
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private val MainActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)

    @Test
    fun eachButtonOpensItsSectionAndALoneLastButtonSpansTwoColumns() {
        val main = mainWith()
        val opened = main.list.itemViews().map {
            it.performClick()
            val intent = shadowOf(main).nextStartedActivity
            // YouTube links open the in-app player and intents with no component are ACTION_VIEW
            // links; every other button carries a DetailActivity section.
            when (intent.component?.className) {
                YouTubeActivity::class.java.name -> "video"
                null -> intent.action + " " + intent.dataString
                else -> intent.section().name
            }
        }
        assertEquals(listOf("INFO", "CONTACT", "COMMENTS", "RESERVATIONS", "GALLERY", "video", "DEALS",
                Intent.ACTION_VIEW + " https://tienda.clinica.example", "MAPS"), opened)
        // Nine buttons in a grid two columns wide leave one over, so the ninth button, at position
        // 8, spans both columns.
        assertEquals(2, (main.list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(8))
        // The header image loads asynchronously.
        waitFor { main.findViewById<ImageView>(R.id.background).drawable != null }
    }

    @Test
    fun onlySectionsWithDataGetButtons() {
        val main = mainWith {
            // Removing these keys drops the gallery, video, deals, store and map buttons, which
            // leaves four.
            remove("imagen_anuncio"); remove("imagenes"); remove("video"); remove("ofertas"); remove("url_tienda"); remove("direcciones")
        }
        val texts = main.list.itemViews().map { it.text(R.id.section_button_text) }

        assertEquals(listOf("Información", "Contacto", "Opiniones", "Pedir cita"), texts)
        // With four buttons the last one has a partner, so it keeps a single column.
        assertEquals(1, (main.list.layoutManager as GridLayoutManager).spanSizeLookup.getSpanSize(3))
    }

    @Test
    fun aDisabledCompanyShowsOnlyTheNotice() {
        // With appActiva set to "0", the notice replaces both the grid and the social icons.
        val main = mainWith { addProperty("appActiva", "0") }

        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.appNotEnabledView).visibility)
        assertEquals(View.GONE, main.list.visibility)
        assertEquals(0, main.findViewById<LinearLayout>(R.id.iconList).childCount)
    }

    @Test
    fun videoButtonFollowsConnectivity() {
        val main = mainWith()
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val connectivity = shadowOf(manager)
        // Kept so that connectivity can be restored later.
        val network = manager.activeNetworkInfo
        // In the full list, position 5 is the video button.
        fun videoButton() = main.list.findViewHolderForAdapterPosition(5)!!.itemView

        waitFor { main.list.findViewHolderForAdapterPosition(5) != null }
        assert(videoButton().isEnabled)

        // No active network plus the connectivity broadcast disables the video button; restoring
        // the saved network and broadcasting again re-enables it.
        connectivity.setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { !videoButton().isEnabled }

        connectivity.setActiveNetworkInfo(network)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { videoButton().isEnabled }
    }

    @Test
    fun socialButtonsOpenTheirUrls() {
        val main = mainWith()
        val icons = main.findViewById<LinearLayout>(R.id.iconList)
        val urls = (0 until icons.childCount).map {
            icons.getChildAt(it).performClick()
            shadowOf(main).nextStartedActivity.also { intent -> assertEquals(Intent.ACTION_VIEW, intent.action) }.dataString
        }

        // url_gplus is blank and url_pinterest is missing: no buttons for them
        assertEquals(listOf("https://facebook.example/clinica", "https://twitter.example/clinica", "https://instagram.example/clinica"), urls)
    }
}
