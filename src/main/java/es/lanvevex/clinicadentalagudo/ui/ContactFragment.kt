/*
 * Shows a company's contact details and builds most of them at run time from the loaded data.
 * After the fragment_contact layout is inflated, onLoadCompleted takes a Company and refills the
 * more container with sections for addresses, phones, emails and web links. Each section is a
 * header, then tappable rows, then a divider, built by inflateHeader, inflateButton and
 * inflateDivider. It also sets the name and either fills the social view or hides its header and
 * divider. Last, it binds the fixed link buttons to browser pages built from the company id.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.openDialer
import es.lanvevex.clinicadentalagudo.util.openEmail
import es.lanvevex.clinicadentalagudo.util.openWebInBrowser
import es.lanvevex.clinicadentalagudo.widget.SocialView

class ContactFragment : BaseFragment() {

    private val name by findView<TextView>(R.id.name)
    private val more by findView<LinearLayout>(R.id.more)
    private val socialView by findView<SocialView>(R.id.socialView)
    private val contentLink by findView<Button>(R.id.contentPermission)
    private val privacyLink by findView<Button>(R.id.privacy)
    private val legalLink by findView<Button>(R.id.legal)
    private val clientsLink by findView<Button>(R.id.clients)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_contact, container, false)

    override fun onLoadCompleted(company: Company) {
        // Clearing first means a second call replaces the rows instead of adding a duplicate set
        // after them.
        more.removeAllViews()
        val addresses = company.addresses
        if (addresses != null && !addresses.isEmpty()) {
            // Headers are numbered from one, so two addresses give headers ending in 1 and 2. Each
            // address gets its map row, then its own phone rows, then a divider.
            addresses.forEachIndexed { index, address ->
                inflateHeader(more, "Dirección ${index + 1}")
                inflateButton(more, R.drawable.ic_map, address.addressWithProvinceAndZipCode()){
                    // The map row does not pass this address. It opens the MAPS section of
                    // DetailActivity, and activity!! throws if the row is tapped while the
                    // fragment is detached.
                    startActivity(DetailActivity.getIntent(activity!!, DetailActivity.Section.MAPS, true))
                }
                address.phones?.forEach {
                    inflateButton(more, R.drawable.ic_call, "Tlf.: $it") {
                        // Here `it` is the phone string from the enclosing forEach, because the
                        // click lambda takes no parameter of its own.
                        context!!.openDialer(it)
                    }
                }
                inflateDivider(more)
            }
        }
        val phones = company.phones()
        if (phones != null && phones.isNotEmpty()) {
            inflateHeader(more, "Teléfono")
            phones.forEach {
                inflateButton(more, R.drawable.ic_call, "Tlf.: $it") {
                    context!!.openDialer(it)
                }
            }
            inflateDivider(more)
        }
        val emails = company.emails()
        if (emails != null && emails.isNotEmpty()) {
            // The title is read once, before the rows are built, and each email row's click lambda
            // keeps it to pass to openEmail.
            val title = getString(R.string.send_email)
            inflateHeader(more, "Email")
            emails.forEach {
                inflateButton(more, R.drawable.ic_email, it) {
                    // With context?.let, a tap after detaching does nothing, while the phone rows
                    // use context!! and would throw instead.
                    context?.let { ctx -> ctx.openEmail(it, title) }
                }
            }
            inflateDivider(more)
        }
        val webs = company.websList()
        if (webs != null && webs.isNotEmpty()) {
            inflateHeader(more, "Web")
            webs.forEach {
                inflateButton(more, R.drawable.ic_browser, it) {
                context?.let { ctx -> ctx.openWebInBrowser(it) }
            }}
            inflateDivider(more)
        }

        name.text = company.name
        // Without social networks, the layout's social header and divider are hidden. The
        // socialView itself is left untouched.
        if (company.hasSocialNetworks()) {
            socialView.initialize(company)
        } else {
            view?.findViewById<View>(R.id.socialHeader)?.gone()
            view?.findViewById<View>(R.id.socialDivider)?.gone()
        }

        // These listeners are set again on every load, so each one captures the latest company's
        // id.
        contentLink.setOnClickListener {
            context?.let { ctx -> ctx.openWebInBrowser("http://webprovider.example/txtlegales/?tipo=contenido&idanuncio=${company.id}") }
        }
        privacyLink.setOnClickListener {
            context?.let { ctx -> ctx.openWebInBrowser("http://webprovider.example/txtlegales/?tipo=privacidad&idanuncio=${company.id}") }
        }
        legalLink.setOnClickListener {
            context?.let { ctx -> ctx.openWebInBrowser("http://webprovider.example/txtlegales/?tipo=aviso&idanuncio=${company.id}") }
        }
        clientsLink.setOnClickListener {
            context?.let { ctx -> ctx.openWebInBrowser("http://webprovider.example/panel/") }
        }
    }

    /**
     * The row is inflated with attachToRoot false so it gets the parent's layout params, and only
     * then added. SRC_IN tints the icon with the accent colour while keeping the drawable's shape.
     */
    private fun inflateButton(view: ViewGroup, drawableId: Int, text: String, listener: () -> Unit) {
        val inflated = LayoutInflater.from(context).inflate(R.layout.component_contact_button, view, false)
        inflated.findViewById<TextView>(R.id.text).text = text

        val imageView = inflated.findViewById<ImageView>(R.id.image)
        val color = ContextCompat.getColor(inflated.context, R.color.colorAccent)
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        imageView.setImageResource(drawableId)

        inflated.setOnClickListener {
            listener()
        }
        view.addView(inflated)
    }

    private fun inflateHeader(view: ViewGroup, text: String) {
        (LayoutInflater.from(context).inflate(R.layout.contact_subheader, view, false) as TextView).apply {
            this.text = text
            view.addView(this)
        }
    }

    private fun inflateDivider(view: ViewGroup) {
        view.addView(LayoutInflater.from(context).inflate(R.layout.divider, view, false))
    }
}
