/*
 * Robolectric tests for the gallery and deals lists of DetailActivity and for the two full-screen
 * pager activities those lists open. A test waits for the row images, taps a row and checks the
 * launched intent. It then builds that intent into a real activity with Robolectric, browses it,
 * closes it with back and feeds its result back to the list. Other tests cover images that fail to
 * load, deals with no data, and galleries started at an image they do not hold.
 */
package es.lanvevex.clinicadentalagudo

import android.app.Activity
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import es.lanvevex.clinicadentalagudo.ui.DetailActivity
import es.lanvevex.clinicadentalagudo.ui.DetailActivity.Section
import es.lanvevex.clinicadentalagudo.ui.FullScreenDealsGalleryActivity
import es.lanvevex.clinicadentalagudo.ui.FullScreenGalleryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Jobs 9 (image gallery), 10 (full-screen gallery) and 11 (deals). */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    companion object {
        /**
         * Runs once before any test in the class, so every test shares the same panel setup.
         */
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    private val DetailActivity.list get() = findViewById<RecyclerView>(R.id.recyclerView)

    /** Waits for the image of every row on screen, as Picasso delivers them. */
    private fun RecyclerView.loaded(imageId: Int) = waitFor {
        // Images load asynchronously, so this polls until every visible row has a drawable. The
        // childCount > 0 check stops all() from passing on an empty list before layout.
        childCount > 0 && (0 until childCount).all { getChildAt(it).findViewById<ImageView>(imageId).drawable != null }
    }

    /** Taps row [position], runs the full-screen gallery it opens through [browse] and back, and returns the result to the list. */
    private fun DetailActivity.openAndComeBack(position: Int, gallery: Class<out Activity>, browse: (Activity) -> Unit) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The tap must start the gallery for a result; this request is replayed to build it and to
        // return its result.
        val request = shadowOf(this).nextStartedActivityForResult
        assertEquals(gallery.name, request.intent.component!!.className)
        val opened = Robolectric.buildActivity(gallery, request.intent).setup().get()
        browse(opened)
        opened.onBackPressed()
        // Hands the gallery's result code and intent to the list screen, as the system would on
        // return.
        shadowOf(this).receiveResult(request.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        // The list scrolls to the image last seen. Both callers finish on the last item, for
        // example position 2 of 3 rows, so that item must become fully visible.
        waitFor { (list.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition() == list.adapter!!.itemCount - 1 }
    }

    private fun Activity.title() = findViewById<TextView>(R.id.imageTitle).text.toString()

    @Test
    fun galleryListsTheAdImageThenTheImagesAndComesBackToTheLastOneSeen() {
        val gallery = openSection(Section.GALLERY)
        gallery.list.loaded(R.id.image)
        // The company's own ad image comes first, followed by the panel images, which makes three
        // rows.
        assertEquals(listOf("Clínica Dental de Ejemplo", "Consulta", "Sala de espera"), gallery.list.itemViews().map { it.text(R.id.description) })

        gallery.openAndComeBack(1, FullScreenGalleryActivity::class.java) {
            val pager = it.findViewById<ViewPager>(R.id.viewPager)
            // The pager opens at the tapped position, and its title follows whichever page is
            // current.
            assertEquals(1, pager.currentItem)
            assertEquals("consulta", it.title())
            pager.currentItem = 2
            assertEquals("sala de espera", it.title())
        }
        // sala.png is not on the panel: its bundled drawable i<sha1> stands in, without a toast
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anImageThatCannotBeLoadedIsHiddenInTheListAndToastedFullScreen() {
        // Adds a fourth image whose file does not exist, so row 3 fails to load.
        emitCompany { getAsJsonArray("imagenes").add(JsonObject().apply { addProperty("url", "falta.png") }) }
        val list = openSection(Section.GALLERY).list
        val rows = list.itemViews()
        // the untitled row, recycled for a titled one, shows its title
        assertEquals(View.VISIBLE, list.rebind(3, 2).findViewById<View>(R.id.description).visibility)

        // A failed image hides its whole row, while the row before it still loads and stays
        // visible.
        waitFor { rows[3].visibility == View.GONE && rows[2].findViewById<ImageView>(R.id.image).drawable != null }
        assertEquals(View.VISIBLE, rows[2].visibility)

        // Opened directly at the missing file, the full-screen gallery shows a toast instead.
        Robolectric.buildActivity(FullScreenGalleryActivity::class.java, FullScreenGalleryActivity.newIntent(app, "falta.png")).setup()
        waitFor { ShadowToast.getTextOfLatestToast() == "La imagen no está disponible." }
    }

    @Test
    fun dealsShowTheirDetailsAndOpenTheDealsGallery() {
        val deals = openSection(Section.DEALS)
        deals.list.loaded(R.id.deal_image)
        assertEquals(listOf("Limpieza dental|Válida hasta el 2027-01-31|Limpieza y revisión completa.\nIncluye radiografía.",
                "Blanqueamiento|Válida hasta el 2027-02-28|Blanqueamiento en clínica."),
                deals.list.itemViews().map { listOf(R.id.deal_title, R.id.deal_date, R.id.deal_description).joinToString("|") { id -> it.text(id) } })

        deals.openAndComeBack(1, FullScreenDealsGalleryActivity::class.java) {
            assertEquals(1, it.findViewById<ViewPager>(R.id.viewPager).currentItem)
            assertEquals("Blanqueamiento", it.title())
        }
    }

    @Test
    fun aDealWithoutImageIgnoresTapsAndItsRowRecycledShowsTheNextDealWhole() {
        // The first deal loses its image, title, expiry date and summary.
        emitCompany { getAsJsonArray("ofertas")[0].asJsonObject.apply { listOf("imagen", "titulo", "fecha_caducidad", "resumen").forEach { remove(it) } } }
        val deals = openSection(Section.DEALS)
        // A row without an image gives loaded() nothing to wait for, so this waits only for the
        // holder to exist.
        waitFor { deals.list.findViewHolderForAdapterPosition(0) != null }

        deals.list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // Tapping a deal with no image starts no gallery.
        assertNull(shadowOf(deals).nextStartedActivityForResult)
        // The same holder, bound to the second deal, must show every field again, so a bind has to
        // undo the hiding done for the empty deal.
        val row = deals.list.rebind(0, 1)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
                listOf(R.id.deal_title, R.id.deal_date, R.id.deal_description).map { row.findViewById<View>(it).visibility })
    }

    @Test
    fun aGalleryOpenedAtAnUnknownImageSelectsNoPage() {
        // The full-screen galleries read the company from app.loader, so it must hold a value
        // first.
        waitFor { app.loader.hasValue() }
        val images = Robolectric.buildActivity(FullScreenGalleryActivity::class.java, FullScreenGalleryActivity.newIntent(app, "otra.png")).setup().get()
        val deals = Robolectric.buildActivity(FullScreenDealsGalleryActivity::class.java, FullScreenDealsGalleryActivity.newIntent(app, "otra.png")).setup().get()

        // No image matches otra.png, so neither gallery sets a title.
        assertEquals(listOf("", ""), listOf(images.title(), deals.title()))
    }
}
