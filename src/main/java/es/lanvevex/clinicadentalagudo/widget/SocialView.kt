/*
 * Shows a row of image buttons, one per social network URL of a Company, each opening its URL in a
 * browser. The constructor reads an optional tint from XML attributes and inflates the layout
 * holding the icon list. initialize clears that list and adds a button through inflateButton for
 * each non-null, non-blank URL, in a fixed order.
 */
package es.lanvevex.clinicadentalagudo.widget

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageButton
import android.widget.LinearLayout
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.layoutInflater
import es.lanvevex.clinicadentalagudo.util.obtain
import es.lanvevex.clinicadentalagudo.util.openWebInBrowser
import es.lanvevex.clinicadentalagudo.util.readColor

/**
 * Componente de redes sociales de la entidad.
 */

class SocialView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val list: LinearLayout by rootView.findView(R.id.iconList)
    /**
     * Null means no tint attribute was read, so buttons keep their icon colours.
     */
    private var tintColor: Int? = null

    // CONSTRUCTORS. -----------------------------------------------------------------------------

    init {
        attrs?.let {
            val typedArray = it.obtain(context, R.styleable.SocialView)
            // obtain may return null; the colour is read before the array is recycled.
            if (typedArray != null) {
                tintColor = typedArray.readColor(R.styleable.SocialView_socialIconTint)
                typedArray.recycle()
            }
        }
        layoutInflater.inflate(R.layout.component_social_view, this, true)
    }

    // PUBLIC METHODS. ---------------------------------------------------------------------------

    fun initialize(company: Company) {
        // Clearing first lets initialize be called again with another Company without duplicating
        // buttons.
        list.removeAllViews()

        company.facebookUrl?.let {
            if (it.isNotBlank()) inflateButton(R.drawable.ic_facebook, it)
        }

        company.twitterUrl?.let {
            if (it.isNotBlank()) inflateButton(R.drawable.ic_twitter, it)
        }

        company.gPlusUrl?.let {
            if (it.isNotBlank()) inflateButton(R.drawable.ic_gplus, it)
        }

        company.pinterestUrl?.let {
            if (it.isNotBlank()) inflateButton(R.drawable.ic_pinterest, it)
        }

        company.instagramUrl?.let {
            if (it.isNotBlank()) inflateButton(R.drawable.ic_instagram, it)
        }
    }

    // PRIVATE METHODS. --------------------------------------------------------------------------

    private fun inflateButton(iconId: Int, url: String) {
        // With attachToRoot false the button itself is returned, so it can be cast and set up
        // before being added to list.
        val button = LayoutInflater.from(context).inflate(R.layout.component_social_button, list, false) as ImageButton

        if (tintColor != null) {
            // SRC_IN paints only the icon's opaque pixels in the tint colour, keeping its shape.
            button.setColorFilter(tintColor!!, PorterDuff.Mode.SRC_IN)
        }

        button.setImageResource(iconId)
        button.setOnClickListener {
            button.context.openWebInBrowser(url)
        }

        list.addView(button)
    }
}
