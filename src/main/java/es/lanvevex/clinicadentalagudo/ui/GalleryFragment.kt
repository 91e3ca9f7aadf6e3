/*
 * Lists a company's images in a vertical RecyclerView and opens FullScreenGalleryActivity on the
 * tapped image, waiting for a result. When that activity returns the url of the last image it
 * showed, the list scrolls so that image's row is at the top. The Adapter hands every Holder the
 * same company id and click callback. Each Holder loads its image through ImageLoader and hides
 * the whole row when the url is empty or the load fails. It shows the capitalised title, or hides
 * the caption when there is none.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseFragment
import es.lanvevex.clinicadentalagudo.data.ImageLoader
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.CompanyImage
import es.lanvevex.clinicadentalagudo.util.RecyclerAdapter
import es.lanvevex.clinicadentalagudo.util.RecyclerHolder
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.visible

class GalleryFragment : BaseFragment() {

	companion object {
		/**
		 * Tags the full-screen request so that onActivityResult can tell its result apart from
		 * others.
		 */
		private val REQUEST_CODE = 1
	}

	private val recyclerView: RecyclerView by findView(R.id.recyclerView)
	private var adapter: Adapter? = null
	/**
	 * Kept in a field so onActivityResult can scroll with an offset; null until images are loaded.
	 */
	private var layoutManager: LinearLayoutManager? = null

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		return inflater.inflate(R.layout.fragment_gallery, container, false)
	}

	override fun onLoadCompleted(company: Company) {
		company.images()?.let { images ->
			if (images.isNotEmpty()) {
				layoutManager = LinearLayoutManager(activity)
				recyclerView.layoutManager = layoutManager
				// The callback receives a holder's imageName, which is the image url, and starts
				// the full-screen activity with it.
				adapter = Adapter(company.id, { startActivityForResult(FullScreenGalleryActivity.newIntent(context!!, it), REQUEST_CODE) }, images.toMutableList())
				recyclerView.adapter = adapter
			}
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		adapter?.let { adapter ->
			if (requestCode == REQUEST_CODE && resultCode == FullScreenGalleryActivity.RESULT_CODE && data != null) {
				val image = data.getStringExtra(FullScreenGalleryActivity.EXTRA_LAST_IMAGE)
				// Finds the row whose url equals the returned one and scrolls it to the top, at
				// offset 0.
				adapter.items.indexOfFirst { it.url.equals(image) }.let { position ->
					layoutManager?.scrollToPositionWithOffset(position, 0)
				}
			}
		}
	}

	private class Adapter(
			val companyId: String,
			val listener: (String) -> Unit,
			companyImages: MutableList<CompanyImage>) : RecyclerAdapter<CompanyImage, Holder>(companyImages) {

		override fun createHolder(parent: ViewGroup, viewType: Int): Holder {
			return Holder(companyId, listener, LayoutInflater.from(parent.context).inflate(R.layout.grid_item_gallery, parent, false))
		}
	}

	class Holder(
			private val companyId: String,
			private val listener: (String) -> Unit,
			itemView: View) : RecyclerHolder<CompanyImage>(itemView) {

		val image: ImageView by findView(R.id.image)
		val description: TextView by findView(R.id.description)
		/**
		 * Null until the first bind, so a tap before that does nothing.
		 */
		var imageName: String? = null

		init {
			// Set once per holder. Because it reads imageName at tap time, a recycled holder
			// reports the image it currently shows.
			itemView.setOnClickListener { imageName?.let(listener) }
		}

		override fun bind(item: CompanyImage, position: Int) {
			imageName = item.url

			if (item.url != null && item.url.isNotEmpty())
				// Loads at size 480 with RGB_565, which uses 2 bytes per pixel and no alpha, half
				// of what ARGB_8888 uses.
				ImageLoader.load(companyId, item.url)
						.withSize(480)
						.config { it.config(Bitmap.Config.RGB_565) }
						.onSuccess { itemView.visible() }
						.onError { itemView.gone() }
						.into(image)
			else
				itemView.gone()

			if (item.title != null && item.title.isNotEmpty()) {
				// capitalize upper-cases only the first character, so "implant room" shows as
				// "Implant room".
				description.text = item.title?.capitalize()
				description.visible()
			} else
				description.gone()
		}
	}
}
