/*
 * Robolectric tests for the map section, the YouTube player activity, the chooser used for other
 * video links, and the handler OneSignal calls when a push is opened. The map tests read markers
 * and the camera from the fragment's map object. The video tests click the sixth main button and
 * build the player from the started intent. The push test calls the registered handler directly
 * and inspects the intents it starts.
 */
package es.lanvevex.clinicadentalagudo

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerSupportFragment
import com.karumi.dexter.DexterActivity
import com.onesignal.OneSignal
import es.lanvevex.clinicadentalagudo.ui.DetailActivity.Section
import es.lanvevex.clinicadentalagudo.ui.MainActivity
import es.lanvevex.clinicadentalagudo.ui.MapFragment
import es.lanvevex.clinicadentalagudo.ui.YouTubeActivity
import es.lanvevex.clinicadentalagudo.ui.youtubeVideoIdFrom
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 12 (map), 13 (video) and 15 (open from a push). */
@RunWith(RobolectricTestRunner::class)
class MapVideoPushTest {

    companion object {
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    /**
     * The map fragment sits in the detail activity's fragment container.
     */
    private fun openMap() = openSection(Section.MAPS).supportFragmentManager.findFragmentById(R.id.detail_fragment_container) as MapFragment

    @Test
    fun mapShowsARedMarkerPerAddressFittedToThemWithMyLocation() {
        // With both location permissions granted, my-location can be turned on without asking the
        // user.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val fragment = openMap()
        waitFor { fragment.lanvevexMap?.markers?.size == 2 }
        val map = fragment.lanvevexMap!!

        // Each address's "lat,lng" coords string becomes one marker, so two addresses give two
        // markers.
        assertEquals(listOf(LatLng(40.4168, -3.7038), LatLng(40.4530, -3.6883)), map.markers.map { it.position })
        assertTrue(map.markers.all { it.title == "Clínica Dental de Ejemplo" && it.icon!!.resourceId == R.drawable.ic_marker_red })
        // With several markers, the camera fits a bounds that contains every one of them.
        assertTrue(map.markers.all { map.lastCameraUpdate!!.bounds!!.contains(it.position!!) })
        waitFor { map.isMyLocationEnabled }
    }

    @Test
    fun oneAddressOfANonPayingCompanyGetsAGreyMarkerAtZoom16() {
        // A company that does not pay, with only one address left.
        emitCompany { addProperty("negocio_pago", false); getAsJsonArray("direcciones").remove(1) }
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION)
        val fragment = openMap()
        waitFor { fragment.lanvevexMap?.markers?.size == 1 }
        val map = fragment.lanvevexMap!!

        assertEquals(R.drawable.ic_marker_gray, map.markers.single().icon!!.resourceId)
        // A single marker gets a fixed centre and zoom 16 instead of fitted bounds.
        assertEquals(CameraPosition(LatLng(40.4168, -3.7038), 16f), map.cameraPosition)

        // Dexter asks for the missing fine location, and the user refuses it
        map.isMyLocationEnabled = true
        // Turning my-location on while only coarse location is granted starts Dexter's activity,
        // which asks for fine location.
        val dexter = Robolectric.buildActivity(DexterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val request = shadowOf(dexter).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), request.requestedPermissions.toList())
        // Answering denied must turn my-location back off.
        dexter.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        waitFor { !map.isMyLocationEnabled }
    }

    @Test
    fun aYouTubeUrlOpensTheInAppPlayerAndBackGoesToMain() {
        // The id is taken from a watch URL's v parameter up to the next &, from a short link and
        // from an embed path.
        assertEquals("dQw4w9WgXcQ", youtubeVideoIdFrom("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=10"))
        assertEquals("dQw4w9WgXcQ", youtubeVideoIdFrom("https://youtu.be/dQw4w9WgXcQ"))
        assertEquals("dQw4w9WgXcQ", youtubeVideoIdFrom("https://www.youtube.com/embed/dQw4w9WgXcQ"))
        waitFor { app.loader.hasValue() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The sixth button opens the video.
        main.findViewById<RecyclerView>(R.id.recyclerView).itemViews()[5].performClick()

        val player = Robolectric.buildActivity(YouTubeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val fragment = player.supportFragmentManager.findFragmentById(android.R.id.content) as YouTubePlayerSupportFragment
        // The player uses the minimal style, loads the parsed id and hides the status bar.
        assertEquals(YouTubePlayer.PlayerStyle.MINIMAL, fragment.player.style)
        assertEquals("dQw4w9WgXcQ", fragment.player.videoId)
        waitFor { player.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0 }

        // Back starts MainActivity and finishes the player.
        player.onBackPressed()
        assertEquals(MainActivity::class.java.name, shadowOf(player).nextStartedActivity.component!!.className)
        assertTrue(player.isFinishing)
    }

    @Test
    fun aPlayerThatFailsToastsAndClosesAndNoIdRefusesToStart() {
        val player = Robolectric.buildActivity(YouTubeActivity::class.java, YouTubeActivity.newIntent(app, "dQw4w9WgXcQ")).setup().get()
        // A failed player initialization shows a toast and closes the activity.
        player.onInitializationFailure(object : YouTubePlayer.Provider {}, YouTubeInitializationResult.SERVICE_MISSING)

        assertEquals("No se puede reproducir el vídeo", ShadowToast.getTextOfLatestToast())
        assertTrue(player.isFinishing)
        // Without a video id in the intent, creating the activity throws IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { Robolectric.buildActivity(YouTubeActivity::class.java).create() }
    }

    @Test
    fun anotherVideoUrlOpensAChooser() {
        // A video link that is not from YouTube opens a chooser that wraps an ACTION_VIEW of that
        // link.
        emitCompany { addProperty("video", "https://videos.clinica.example/visita.mp4") }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<RecyclerView>(R.id.recyclerView).itemViews()[5].performClick()

        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_VIEW + " https://videos.clinica.example/visita.mp4", view.action + " " + view.dataString)
    }

    @Test
    fun aPushNamingASectionOpensItAndAnyOtherOpensMain() {
        val handler = OneSignal.notificationOpenedHandler!!
        fun open(data: String?): Intent {
            // The push data is parsed into a JSONObject, and a null payload is passed on as null.
            handler.notificationOpened("Nueva oferta", data?.let { JSONObject(it) }, false)
            return shadowOf(app).nextStartedActivity
        }

        // A screen key that names a section opens it. The intent needs FLAG_ACTIVITY_NEW_TASK
        // because it is started from the application context, not from an activity.
        val deals = open("""{"screen":"deals"}""")
        assertEquals(Section.DEALS, deals.section())
        assertTrue(deals.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        // No data, data without a screen key, or an unknown screen all fall back to MainActivity.
        for (data in listOf(null, """{"promo":"1"}""", """{"screen":"nowhere"}""")) {
            assertEquals(MainActivity::class.java.name, open(data).component!!.className)
        }
    }
}
