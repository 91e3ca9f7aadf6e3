package es.lanvevex.clinicadentalagudo

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import es.lanvevex.clinicadentalagudo.core.App
import es.lanvevex.clinicadentalagudo.ui.MainActivity
import es.lanvevex.clinicadentalagudo.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Job 1, and the README's start command: Android creates App, launches SplashActivity, which opens
 * MainActivity after 2 s; prints the main screen's section buttons.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    @Test
    fun splashOpensMainScreenWithTheCompanySections() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launcher).setup().get()
        // The splash is only checked after the load, so the 2 s below are measured from a loaded
        // company.
        waitFor { app.loader.hasValue() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // itemViews binds every item, including those off screen, so all nine buttons are read.
        val buttons = main.findViewById<RecyclerView>(R.id.recyclerView).itemViews().map { it.text(R.id.section_button_text) }
        println("Main screen of ${app.loader.value.name}: ${buttons.joinToString(" | ")}")
        assertEquals(listOf("Información", "Contacto", "Opiniones", "Pedir cita", "Imágenes", "Vídeo", "Ofertas", "Tienda", "Mapa"), buttons)

        // push and Google Analytics were set up at start
        assertNotNull(OneSignal.notificationOpenedHandler)
        assertEquals(app.getString(R.string.analyticsId), app.tracker!!.trackingId)
        assertTrue(app.tracker!!.exceptionReporting)
    }

    @Test
    fun firebaseAnalyticsIdLogsAppOpenAndMakesNoTracker() {
        val real = app
        // Only analyticsId is replaced; every other string comes from the real resources.
        val resources = object : Resources(real.assets, real.resources.displayMetrics, real.resources.configuration) {
            override fun getString(id: Int) = if (id == R.string.analyticsId) "firebase" else super.getString(id)
        }
        val firebaseApp = App()
        // attachBaseContext is protected, so reflection gives the new App a context that serves
        // the changed resources.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java).apply { isAccessible = true }
                .invoke(firebaseApp, object : ContextWrapper(real) { override fun getResources() = resources })
        val events = FirebaseAnalytics.getInstance(real).loggedEvents
        val before = events.size

        firebaseApp.onCreate()

        assertEquals(listOf(FirebaseAnalytics.Event.APP_OPEN), events.drop(before))
        assertNull(firebaseApp.tracker)
    }
}
