/*
 * Robolectric tests for the comments section of DetailActivity: the five-star vote, the comment
 * list and the comment dialog opened by the FAB. Each test opens the section, acts on the views
 * and waits with waitFor for the asynchronous reply. It then checks the toast, the saved
 * preferences and what the panel now returns through NetworkManager.service. Tests that call
 * Panel.down() make requests fail, as their failure toasts show, so Panel.up() runs after every
 * test to keep the next one unaffected.
 */
package es.lanvevex.clinicadentalagudo

import android.content.DialogInterface
import android.os.Looper
import android.preference.PreferenceManager
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import es.lanvevex.clinicadentalagudo.data.NetworkManager
import es.lanvevex.clinicadentalagudo.ui.DetailActivity
import es.lanvevex.clinicadentalagudo.ui.DetailActivity.Section
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import panel.PanelServer
import java.text.SimpleDateFormat
import java.util.Date

/** Jobs 6 (rate the clinic) and 7 (comments), against the panel stand-in. */
@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    companion object {
        /**
         * Runs once before any test in the class, so every test shares the same panel setup.
         */
        @BeforeClass @JvmStatic fun panel() { Panel.use() }
    }

    @After fun panelUp() = Panel.up()

    /**
     * Reads company 1001 straight from the panel and blocks until the Single emits, so assertions
     * see what the panel stored rather than what the screen shows.
     */
    private val panelCompany get() = NetworkManager.service.getCompanyDetail("1001").toBlocking().value()

    /**
     * Stars are listed in order, so index 3 is the fourth star, a vote of 4.
     */
    private fun DetailActivity.stars() = listOf(R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5).map { findViewById<ImageButton>(it) }

    /**
     * Compares constant states, because each getDrawable call returns a new Drawable object that
     * would never be equal to the one shown.
     */
    private fun ImageButton.shows(drawable: Int) = this.drawable.constantState == resources.getDrawable(drawable, null).constantState

    private fun toast() = ShadowToast.getTextOfLatestToast()

    /** Taps the FAB and returns the comment dialog it opens. */
    private fun DetailActivity.commentDialog(): AlertDialog {
        findViewById<FloatingActionButton>(R.id.fab).performClick()
        // The dialog fragment is added through a fragment transaction, so the tag lookup can still
        // return null right after the click.
        waitFor { supportFragmentManager.findFragmentByTag("send_comment") != null }
        return (supportFragmentManager.findFragmentByTag("send_comment") as DialogFragment).dialog as AlertDialog
    }

    @Test
    fun aStarPostsTheVoteAndKeepsTheRating() {
        val comments = openSection(Section.COMMENTS)
        // An average of 4.5 over 4 votes means the panel holds a total of 18 before the vote.
        assertEquals("Valoración media: 4.5 (4 votos)", comments.findViewById<TextView>(R.id.starsText).text.toString())

        comments.stars()[3].performClick()
        waitFor { toast() == "Gracias por tu valoración." }

        // The first four stars fill and all five are disabled, so a second vote cannot be sent;
        // the chosen value is also saved in the rating preference.
        assertEquals(listOf(true, true, true, true, false), comments.stars().map { it.shows(R.drawable.favorite) })
        assertTrue(comments.stars().none { it.isEnabled })
        assertEquals(4, PreferenceManager.getDefaultSharedPreferences(app).getInt("rating", 0))
        // Voting 4 gives 5 votes and 18 + 4 = 22 points, and the text then shows 22 / 5 = 4.4.
        assertEquals(5, panelCompany.votes!!.totalVotes)
        assertEquals(22f, panelCompany.votes!!.totalRating)
        waitFor { comments.findViewById<TextView>(R.id.starsText).text.toString() == "Valoración media: 4.4 (5 votos)" }
    }

    @Test
    fun aRefusedOrFailedVoteClearsTheStars() {
        val comments = openSection(Section.COMMENTS)
        val votes = panelCompany.votes!!.totalVotes
        // A second panel that holds only company 2002, so a vote for 1001 is refused, as the
        // expected toast shows.
        val otherCompany = PanelServer(java.io.File.createTempFile("other", ".json").apply {
            deleteOnExit(); writeText(companyJson { addProperty("id", "2002") }.toString())
        }).start()
        // The service getter reads panel.url on every use, so the next vote goes to this server.
        System.setProperty("panel.url", otherCompany.url)

        comments.stars()[2].performClick()
        waitFor { toast() == "No existe el negocio 1001." }
        // A refused vote resets every star to empty and enabled, so the user can vote again.
        assertTrue(comments.stars().all { it.shows(R.drawable.empty_favorite) && it.isEnabled })
        otherCompany.stop()

        // With the panel down, the request itself fails, which is the second failure path.
        Panel.down()
        comments.stars()[4].performClick()
        waitFor { toast() == "No se ha podido enviar la valoración. La conexión o el servidor ha fallado." }
        assertTrue(comments.stars().all { it.shows(R.drawable.empty_favorite) && it.isEnabled })
        Panel.up()
        // Neither attempt reached the main panel, so its vote count is unchanged.
        assertEquals(votes, panelCompany.votes!!.totalVotes)
    }

    @Test
    fun noVotesSaysSo() {
        // With the votaciones key removed from the company, the rating line falls back to a fixed
        // message.
        emitCompany { remove("votaciones") }

        val comments = openSection(Section.COMMENTS)

        assertEquals("Todavía no hay votos", comments.findViewById<TextView>(R.id.starsText).text.toString())
    }

    @Test
    fun aRecycledRowShowsEveryFieldOfItsNewComment() {
        // The first comment gets an empty name, an empty date and no text. Its row is then bound
        // to the second comment, and all three fields must show again.
        emitCompany { getAsJsonArray("comentarios")[0].asJsonObject.apply { addProperty("nombre", ""); remove("texto"); addProperty("fecha", "") } }
        val row = openSection(Section.COMMENTS).findViewById<RecyclerView>(R.id.recyclerView).rebind(0, 1)

        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE),
                listOf(R.id.comment_name, R.id.comment_text, R.id.comment_date).map { row.findViewById<View>(it).visibility })
    }

    @Test
    fun aReplyAfterTheDialogOrTheScreenIsClosedIsDropped() = withHeldIo { io ->
        val screen = sectionScreen(Section.COMMENTS)
        // Network work is held until io.triggerActions(), so the replies arrive only after the
        // dialog or the screen is gone.
        val dialog = screen.get().commentDialog()
        dialog.findViewById<TextInputLayout>(R.id.comment_input_name)!!.editText!!.setText("Marta")
        dialog.findViewById<TextInputLayout>(R.id.comment_input_text)!!.editText!!.setText("Muy bien.")
        // The comment is sent and the dialog cancelled before the held reply can run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        dialog.cancel()
        waitFor { screen.get().supportFragmentManager.findFragmentByTag("send_comment") == null }
        // Releasing the held work and idling the main looper delivers the comment reply to a
        // dialog that is already closed.
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()

        screen.get().stars()[3].performClick()
        // The vote's reply arrives only after the activity is destroyed, so it must neither toast
        // nor save the rating.
        screen.pause().stop().destroy()
        io.triggerActions()
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(toast())
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("rating"))
    }

    @Test
    fun commentsAreListedAndTheDialogChecksAndSendsANewOne() {
        val comments = openSection(Section.COMMENTS)
        val items = comments.findViewById<RecyclerView>(R.id.recyclerView).itemViews()
        assertEquals(listOf("Ana|Muy buena atención.|2026-11-02", "Luis|Puntuales y amables.|2026-11-20"),
                items.map { listOf(R.id.comment_name, R.id.comment_text, R.id.comment_date).joinToString("|") { id -> it.text(id) } })

        val fab = comments.findViewById<FloatingActionButton>(R.id.fab)
        val dialog = comments.commentDialog()
        val name = dialog.findViewById<TextInputLayout>(R.id.comment_input_name)!!
        val text = dialog.findViewById<TextInputLayout>(R.id.comment_input_text)!!
        val send = dialog.getButton(DialogInterface.BUTTON_POSITIVE)

        // An empty form shows both errors and sends nothing, so the panel still has its 2
        // comments.
        send.performClick()
        assertEquals("El campo de nombre es obligatorio", name.error.toString())
        assertEquals("El campo de comentario es obligatorio", text.error.toString())
        assertEquals(2, panelCompany.comments!!.size)

        name.editText!!.setText("Marta")
        text.editText!!.setText("Me quitaron el miedo al dentista.")
        send.performClick()
        waitFor { toast() == "Gracias por tu comentario." }

        // After a successful send the dialog closes, the FAB hides and comment_sent is saved.
        waitFor { !dialog.isShowing && fab.visibility != View.VISIBLE }
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("comment_sent", false))
        val sent = panelCompany.comments!!.last()
        // The panel's stored date must match the current day in yyyy-MM-dd form.
        assertEquals(listOf("Marta", "Me quitaron el miedo al dentista.", SimpleDateFormat("yyyy-MM-dd").format(Date())),
                listOf(sent.name, sent.text, sent.date))
    }
}
