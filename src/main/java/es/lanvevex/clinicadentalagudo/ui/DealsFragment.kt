/*
 * Shows a company's deals in a vertical list once the company data has loaded, and opens a
 * full-screen gallery when a deal that has an image is tapped. The fragment builds the layout
 * manager and adapter together and keeps them in fields, so the gallery's result can later be
 * matched to a list position. The adapter hands the same company id and click callback to every
 * holder. Each holder fills an image, an HTML title, an expiry date and an HTML summary, and hides
 * any view whose field is null or empty.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.data.ImageLoader
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.Deal
import es.lanvevex.clinicadentalagudo.util.RecyclerAdapter
import es.lanvevex.clinicadentalagudo.util.RecyclerHolder
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.visible

class DealsFragment : BaseFragment() {

    private var adapter: Adapter? = null
    private var layoutManager: LinearLayoutManager? = null

    private val recyclerView: RecyclerView by findView(R.id.recyclerView)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_deals, container, false)
    }

    override fun onLoadCompleted(company: Company) {
        // The list is built only when there are deals. Otherwise adapter and layoutManager stay
        // null, and onActivityResult ignores any result.
        if (company.deals != null && company.deals.isNotEmpty()) {
            layoutManager = LinearLayoutManager(activity)
            recyclerView.layoutManager = layoutManager
            // The callback receives the tapped deal's image string and passes it to the gallery
            // intent. context!! throws if the fragment is no longer attached.
            adapter = Adapter(company.id, { image ->
                startActivityForResult(FullScreenDealsGalleryActivity.newIntent(context!!, image), REQUEST_CODE)
            }, company.deals.toMutableList())
            recyclerView.adapter = adapter
        }
    }

    // Scrolls the list to the deal whose image was last shown in the gallery
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        adapter?.let { adapter ->
            if (requestCode == REQUEST_CODE && resultCode == FullScreenDealsGalleryActivity.RESULT_CODE && data != null) {
                val lastImage: String? = data.getStringExtra(FullScreenDealsGalleryActivity.EXTRA_LAST_IMAGE)
                // Kotlin's nullable equals treats two nulls as equal, so a missing extra matches
                // the first deal with a null image; when nothing matches, indexOfFirst gives -1.
                val position: Int = adapter.items.indexOfFirst { it.image.equals(lastImage) }
                // An offset of 0 puts the matched item's top edge at the top of the list.
                layoutManager?.scrollToPositionWithOffset(position, 0)
            }
        }
    }

    private class Adapter(
            val companyId: String,
            val listener: (String) -> Unit,
            list: MutableList<Deal>) : RecyclerAdapter<Deal, Holder>(list) {

        override fun createHolder(parent: ViewGroup, viewType: Int): Holder = Holder(companyId, listener, LayoutInflater.from(parent.context).inflate(R.layout.list_item_deal, parent, false))
    }

    private class Holder(
            private val companyId: String,
            private val listener: (String) -> Unit,
            itemView: View) : RecyclerHolder<Deal>(itemView) {

        /**
         * Set on every bind so that the listener, attached only once in init, always sends the
         * image of the deal the recycled holder currently shows; null makes taps do nothing.
         */
        var imageUrl: String? = null

        val image: ImageView by findView(R.id.deal_image)
        val title: TextView by findView(R.id.deal_title)
        val date: TextView by findView(R.id.deal_date)
        val description: TextView by findView(R.id.deal_description)

        init {
            itemView.setOnClickListener {
                imageUrl?.let {
                    listener(it)
                }
            }
        }

        override fun bind(item: Deal, position: Int) {
            imageUrl = item.image
            if (item.image != null && !item.image.isNullOrEmpty()) {
                // Decodes at size 480 with RGB_565, which uses 2 bytes per pixel instead of
                // ARGB_8888's 4. The view is shown on success and hidden on error.
                ImageLoader.load(companyId, item.image).withSize(480).config { it.config(Bitmap.Config.RGB_565) }
                        .onSuccess { image.visible() }.onError { image.gone() }.into(image)
            } else {
                image.gone()
            }

            if (item.title != null && !item.title.isNullOrEmpty()) {
                title.text = Html.fromHtml(item.title)
                title.visible()
            } else {
                title.gone()
            }

            if (item.expiryDate != null && !item.expiryDate.isNullOrEmpty()) {
                // The raw expiry string is inserted into a formatted string resource.
                date.text = context.getString(R.string.deals_expiry_date, item.expiryDate)
                date.visible()
            } else {
                date.gone()
            }

            if (item.summary != null && !item.summary.isNullOrEmpty()) {
                // Turns "\r\n" line breaks into <br/> before parsing, so they survive as line
                // breaks. toString drops the styling, and the final trim removes whitespace left
                // at the ends.
                description.text = Html.fromHtml(item.summary.trim().replace("\r\n", "<br/>")).toString().trim()
                description.visible()
            } else {
                description.gone()
            }
        }
    }

    companion object {
        /**
         * Used to recognise the gallery's result in onActivityResult.
         */
        private var REQUEST_CODE = 1
    }
}
