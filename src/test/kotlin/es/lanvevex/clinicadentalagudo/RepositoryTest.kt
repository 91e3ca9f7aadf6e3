/*
 * Robolectric tests for how App.loader gets the company. With the panel up, the reply is used and
 * written to cache.json in the files dir. With the panel down, the cache is used, and with no
 * cache either, the bundled company is used and then cached. Each test waits for the first load,
 * changes the cache or the panel, and calls loadFromNetwork again.
 */
package es.lanvevex.clinicadentalagudo

import es.lanvevex.clinicadentalagudo.data.DataRepository
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Job 2: App.loader emits the panel's company and caches it; without the panel, the cache or the bundled data. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    companion object {
        @BeforeClass @JvmStatic fun panel() {
            // A name used only by the panel tells a panel reply apart from the cached or bundled
            // data.
            Panel.use { addProperty("denominacion", "Clínica del Panel") }
        }
    }

    private val cache get() = File(app.filesDir, "cache.json")

    @After fun panelUp() = Panel.up()

    @Test
    fun panelReplyIsEmittedAndWrittenToTheCache() {
        waitFor { app.loader.hasValue() }

        assertEquals("Clínica del Panel", app.loader.value.name)
        assertTrue(cache.readText().contains("Clínica del Panel"))
    }

    @Test
    fun withThePanelDownTheCacheIsEmitted() {
        waitFor { app.loader.hasValue() }
        // A cache entry with its own name proves that the fallback read it.
        DataRepository.cache(app, company { addProperty("denominacion", "Clínica en caché") })
        Panel.down()

        app.loadFromNetwork()

        waitFor { app.loader.value.name == "Clínica en caché" }
    }

    @Test
    fun withoutCacheTheBundledCompanyIsReadAndCopied() {
        waitFor { app.loader.hasValue() }
        // With the cache deleted and the panel down, only the bundled company is left.
        cache.delete()
        Panel.down()

        app.loadFromNetwork()

        waitFor { app.loader.value.name == "Clínica Dental de Ejemplo" }
        assertTrue(cache.readText().contains("Clínica Dental de Ejemplo"))
    }
}
