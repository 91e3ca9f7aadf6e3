package es.lanvevex.clinicadentalagudo

import android.content.Intent
import android.content.pm.ActivityInfo
import android.support.design.widget.AppBarLayout
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import es.lanvevex.clinicadentalagudo.ui.DetailActivity
import es.lanvevex.clinicadentalagudo.ui.DetailActivity.Section
import es.lanvevex.clinicadentalagudo.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 4 (info), 5 (contact), 16 (debug screen) and 17 (section navigation). */
@RunWith(RobolectricTestRunner::class)
class SectionsTest {

    companion object {
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    private fun DetailActivity.textOf(id: Int) = findViewById<TextView>(id)

    @Test
    fun infoShowsNameHeaderTextAndDescriptionAndHidesMissingText() {
        val info = openSection(Section.INFO)

        assertEquals("Clínica Dental de Ejemplo", info.textOf(R.id.name).text.toString())
        assertEquals("Cuidamos de tu sonrisa desde hace más de veinte años.", info.textOf(R.id.text).text.toString())
        assertTrue(info.textOf(R.id.description).text.startsWith("Odontología general"))
        waitFor { info.findViewById<ImageView>(R.id.header).drawable != null }

        // The open screen follows the loader: a company without "texto" hides the text at once,
        // while the description stays visible.
        app.loader.onNext(company { remove("texto") })
        assertEquals(View.GONE, info.textOf(R.id.text).visibility)
        assertEquals(View.VISIBLE, info.textOf(R.id.description).visibility)
    }

    @Test
    fun contactListsAddressesPhonesEmailsAndWebsWhichOpenTheirApps() {
        val contact = openSection(Section.CONTACT)
        val more = contact.findViewById<LinearLayout>(R.id.more)
        // A row is either a plain TextView or a LinearLayout keyed by its R.id.text child.
        // associateBy keeps one view per text, so the expected list works only because no two rows
        // read the same.
        val rows = (0 until more.childCount).map { more.getChildAt(it) }
                .filter { it is TextView || it is LinearLayout }
                .associateBy { (it as? TextView ?: it.findViewById(R.id.text)).text.toString() }
        fun open(row: String): Intent = rows.getValue(row).performClick().let { shadowOf(contact).nextStartedActivity }

        // Each address header is followed by its address and its own phones; then come the general
        // phones, the emails and the web.
        assertEquals(listOf("Dirección 1", "Calle Mayor 1, 28013 Madrid", "Tlf.: 910000011",
                "Dirección 2", "Avenida del Parque 25, 28036 Madrid", "Tlf.: 910000021", "Tlf.: 910000022",
                "Teléfono", "Tlf.: 910000001", "Tlf.: 600000002",
                "Email", "citas@clinica.example", "info@clinica.example", "Web", "https://clinica.example"), rows.keys.toList())

        assertEquals("tel:910000021", open("Tlf.: 910000021").also { assertEquals(Intent.ACTION_DIAL, it.action) }.dataString)
        // An email opens a chooser; the inner intent's URI, with its scheme removed, is the bare
        // address.
        val chooser = open("info@clinica.example")
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("info@clinica.example", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data!!.schemeSpecificPart)
        assertEquals("https://clinica.example", open("https://clinica.example").also { assertEquals(Intent.ACTION_VIEW, it.action) }.dataString)
        // An address opens the app's own map section with the flag that, as the last test shows
        // for Ofertas, makes back lead to Contacto.
        val map = open("Calle Mayor 1, 28013 Madrid")
        assertEquals(Section.MAPS, map.section())
        assertTrue(map.hasExtra("ARG_GO_TO_CONTACT"))

        val legal = listOf(R.id.contentPermission, R.id.privacy, R.id.legal, R.id.clients).map {
            contact.findViewById<View>(it).performClick()
            // Only the part after "example/" is compared, so the test does not depend on the host;
            // the three legal texts carry the company id 1001.
            shadowOf(contact).nextStartedActivity.also { intent -> assertEquals(Intent.ACTION_VIEW, intent.action) }.dataString!!.substringAfter("example/")
        }
        assertEquals(listOf("txtlegales/?tipo=contenido&idanuncio=1001", "txtlegales/?tipo=privacidad&idanuncio=1001",
                "txtlegales/?tipo=aviso&idanuncio=1001", "panel/"), legal)
        assertEquals(View.VISIBLE, contact.findViewById<View>(R.id.socialHeader).visibility)
    }

    @Test
    fun contactWithoutSocialUrlsHidesTheSocialHeader() {
        // The company is changed before the screen opens, so the screen is built without any of
        // the three social URLs.
        emitCompany { remove("url_facebook"); remove("url_twitter"); remove("url_instagram") }
        val contact = openSection(Section.CONTACT)

        assertEquals(View.GONE, contact.findViewById<View>(R.id.socialHeader).visibility)
        assertEquals(View.GONE, contact.findViewById<View>(R.id.socialDivider).visibility)
    }

    @Test
    fun longPressOnTheMainAppBarOpensTheDebugScreen() {
        waitFor { app.loader.hasValue() }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A long press on the app bar is the only way into the debug screen shown here.
        main.findViewById<AppBarLayout>(R.id.appBarLayout).performLongClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(Section.DEBUG, intent.section())

        val debug = Robolectric.buildActivity(DetailActivity::class.java, intent).setup().get()
        // Each label is followed by its value and a blank line; the company id is the same 1001 as
        // in the legal links.
        assertEquals("Package Name\nes.lanvevex.clinicadentalagudo\n\nCompany ID\n1001\n\nAnalytics ID\nUA-000000-1\n\n" +
                "Parse App ID\nparse-app-ejemplo\n\n", debug.textOf(R.id.debugText).text.toString())
    }

    @Test
    fun backFromASectionReturnsToTheOneMainScreenOrToContact() {
        val info = openSection(Section.INFO)
        assertEquals("Información", info.textOf(R.id.sectionTitle).text.toString())
        val toolbar = info.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
        assertTrue(info.isFinishing)
        // singleTask makes a restarted MainActivity reuse its existing instance instead of
        // stacking a second main screen.
        val mainInfo = app.packageManager.getActivityInfo(android.content.ComponentName(app, MainActivity::class.java), 0)
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, mainInfo.launchMode)

        // With goToContact set, back leads to Contacto instead of the main screen.
        val deals = openSection(Section.DEALS, goToContact = true)
        deals.onBackPressed()
        assertEquals(Section.CONTACT, shadowOf(deals).nextStartedActivity.section())
        assertTrue(deals.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
