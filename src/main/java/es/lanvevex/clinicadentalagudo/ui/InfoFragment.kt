/*
 * Fills a company info screen: inflates fragment_info, then when onLoadCompleted receives a
 * Company it writes the name, loads the header image when possible and hides the text and
 * description views whose values are null.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.data.ConnectivityController
import es.lanvevex.clinicadentalagudo.data.ImageLoader
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.findView

class InfoFragment : BaseFragment() {
    private val name by findView<TextView>(R.id.name)
    private val header by findView<ImageView>(R.id.header)
    private val text by findView<TextView>(R.id.text)
    private val description by findView<TextView>(R.id.description)


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_info, container, false)


    override fun onLoadCompleted(company: Company) {
        name.text = company.name

        // The header image is only fetched when a connection is available
        if (ConnectivityController.isConnected() && company.headerImageUrl != null) {
            // The image is decoded as RGB_565, which takes two bytes per pixel instead of four,
            // and is requested with the company id and a size of 480. If there is no connection or
            // URL, the header keeps whatever the layout shows.
            ImageLoader.load(company.id, company.headerImageUrl!!)
                    .config { it.config(Bitmap.Config.RGB_565) }
                    .withSize(480)
                    .into(header)
        }

        // A null text hides its view completely rather than leaving an empty TextView taking
        // space.
        if (company.text != null) {
            text.text = company.text
        } else text.gone()

        // The description follows the same rule as the text.
        if (company.description != null) {
            description.text = company.description
        } else description.gone()
    }

}
