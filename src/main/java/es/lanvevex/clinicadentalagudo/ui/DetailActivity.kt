/*
 * Shows one app section full-screen. getIntent packs a Section's ordinal, and optionally a flag,
 * into an Intent. onCreate turns that ordinal back into a Section, sets the toolbar title from its
 * Config and adds the fragment its provider builds. The toolbar arrow and the system back button
 * both go through onBackPressed.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseActivity
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.visible

class DetailActivity : BaseActivity() {

    private val toolbar by findView<Toolbar>(this, R.id.toolbar)
    private val sectionTitle by findView<TextView>(this, R.id.sectionTitle)

    private lateinit var section: Section

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_detail)

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // The extra holds an ordinal, so reordering the enum constants changes which section
        // intents already built will open. A missing extra gives 0, which is INFO, and an ordinal
        // past the last constant throws.
        section = Section.values()[intent.getIntExtra(ARG_SECTION, 0)]

        with(section) {
            sectionTitle.text = resources.getString(info.titleResId)
            sectionTitle.visible()

            // After recreation the fragment manager restores the fragment itself, so adding it
            // again here would put a second copy in the container.
            if (savedInstanceState == null) {
                supportFragmentManager.beginTransaction().add(R.id.detail_fragment_container, info.fragmentProvider()).commit()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the listener lambda, which captures this activity, from the toolbar.
        toolbar.setNavigationOnClickListener(null)
    }

    override fun onBackPressed() {
        // Back goes to the contact section when the flag extra is present, otherwise to the one
        // MainActivity (singleTask), and this screen is closed so the two never loop.
        startActivity(if (intent.hasExtra(ARG_GO_TO_CONTACT)) getIntent(this, Section.CONTACT) else Intent(this, MainActivity::class.java))
        finish()
    }

    override fun onLoadCompleted(company: Company) {
    }

    /**
     * Each constant pairs a title string with a factory, and fragmentProvider builds a new
     * fragment on every call.
     */
    enum class Section(internal val info: Section.Config) {
        INFO(Section.Config(R.string.info, { InfoFragment() })),
        GALLERY(Section.Config(R.string.images, { GalleryFragment() })),
        DEALS(Section.Config(R.string.deals, { DealsFragment() })),
        CONTACT(Section.Config(R.string.contact, { ContactFragment() })),
        MAPS(Section.Config(R.string.maps, { MapFragment() })),
        DEBUG(Section.Config(R.string.appName, { DebugFragment() })),
        COMMENTS(Section.Config(R.string.comments, { CommentsFragment() })),
        RESERVATIONS(Section.Config(R.string.reservations, { ReservationsFragment() }));

        class Config(val titleResId: Int, val fragmentProvider: () -> Fragment)
    }

    companion object {
        private val ARG_GO_TO_CONTACT = "ARG_GO_TO_CONTACT"
        private val ARG_SECTION = "ARG_SECTION"

        fun getIntent(context: Context, section: Section, goToContact: Boolean = false)
                = Intent(context, DetailActivity::class.java).putExtra(ARG_SECTION, section.ordinal).apply {
            // The flag is only written when true, and onBackPressed checks whether it is present
            // rather than its value, so false and absent behave the same.
            if (goToContact) putExtra(ARG_GO_TO_CONTACT, goToContact)
        }
    }
}
