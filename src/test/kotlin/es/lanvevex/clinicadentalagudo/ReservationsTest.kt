/*
 * Robolectric tests for the appointment form in DetailActivity: the validation messages, the
 * request the panel receives, and what happens when the send fails or the screen closes first.
 * fill types the four fields and taps submit; errors reads the four field errors in form order.
 * Panel.server.contacts shows what reached the panel.
 */
package es.lanvevex.clinicadentalagudo

import android.os.Looper
import android.support.design.widget.TextInputLayout
import android.widget.DatePicker
import android.widget.TimePicker
import es.lanvevex.clinicadentalagudo.ui.DetailActivity
import es.lanvevex.clinicadentalagudo.ui.DetailActivity.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

/** Job 8: ask for an appointment. */
@RunWith(RobolectricTestRunner::class)
class ReservationsTest {

    companion object {
        /**
         * Runs once before any test in the class, so every test shares the same panel setup.
         */
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    /**
     * Tests that call Panel.down() make requests fail, so Panel.up() runs after each test to keep
     * the next one unaffected.
     */
    @After fun panelUp() = Panel.up()

    private fun DetailActivity.field(id: Int) = findViewById<TextInputLayout>(id)

    private fun DetailActivity.fill(name: String, phone: String, email: String, text: String) {
        mapOf(R.id.form_name to name, R.id.form_phone to phone, R.id.form_email to email, R.id.form_text to text)
                .forEach { (id, value) -> field(id).editText!!.setText(value) }
        findViewById<android.view.View>(R.id.submit_btn).performClick()
    }

    private fun DetailActivity.errors() =
            listOf(R.id.form_name, R.id.form_phone, R.id.form_email, R.id.form_text).map { field(it).error?.toString() }

    @Test
    fun invalidFieldsShowTheirErrorsAndPostNothing() {
        val form = openSection(Section.RESERVATIONS)
        // Counted first so the test can prove that no request was added.
        val received = Panel.server.contacts.size

        form.fill("", "", "", "")
        assertEquals(listOf("El campo de nombre es obligatorio", "El campo de teléfono es obligatorio",
                "El campo de email es obligatorio", "Este campo es obligatorio"), form.errors())

        // An eight-digit phone and an email without @ are both rejected, while the name and the
        // text pass.
        form.fill("Ana", "12345678", "ana.example", "Revisión")
        assertEquals(listOf(null, "El número de teléfono no es válido", "El email no es válido", null), form.errors())
        assertEquals(received, Panel.server.contacts.size)
    }

    @Test
    fun aValidRequestReachesThePanelWithTheChosenDateAndTime() {
        val form = openSection(Section.RESERVATIONS)
        // A date thirty days from today, set on the date picker.
        val day = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 30) }
        form.findViewById<DatePicker>(R.id.form_date).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        form.findViewById<TimePicker>(R.id.form_time).apply { hour = 9; minute = 5 }

        form.fill("Ana", "910000000", "ana@correo.example", "Revisión anual")
        waitFor { ShadowToast.getTextOfLatestToast() == "Hemos recibido tu solicitud de cita." }

        val sent = Panel.server.contacts.last()
        // The date and time are joined as yyyy-MM-dd HH:mm:ss, so hour 9 and minute 5 give
        // 09:05:00.
        assertEquals(String.format("%tY-%<tm-%<td 09:05:00", day), sent.get("fecha").asString)
        assertEquals(listOf("Ana", "910000000", "ana@correo.example", "Revisión anual"),
                listOf("nombre", "telefono", "email", "texto").map { sent.get(it).asString })
        // A successful send leaves no errors on the form.
        assertEquals(listOf(null, null, null, null), form.errors())

        Panel.down()
        // The same valid request with the panel down gives the failure toast.
        form.fill("Ana", "910000000", "ana@correo.example", "Revisión anual")
        waitFor { ShadowToast.getTextOfLatestToast() == "No se ha podido enviar la solicitud. La conexión o el servidor ha fallado." }
    }

    @Test
    fun aReplyAfterTheScreenIsClosedIsDropped() = withHeldIo { io ->
        val screen = sectionScreen(Section.RESERVATIONS)
        screen.get().fill("Ana", "910000000", "ana@correo.example", "Revisión anual")
        // Held IO means the reply arrives only after the screen is destroyed, so it must not show
        // a toast.
        screen.pause().stop().destroy()

        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
    }
}
