/*
 * Shows a company's images as full-screen pages that can be swiped, opening on the image whose url
 * equals the name passed through newIntent. Once the company is loaded, a pager adapter builds one
 * SingleImageFragment per image and a page listener keeps the title view and lastImage in step
 * with the selected page. On back, the url of lastImage goes back to the caller as the result. A
 * Toolbar extension fades the bar out and hides it, or shows it and fades it in.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.animation.Animator
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseActivity
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.CompanyImage
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.visible

class FullScreenGalleryActivity : BaseActivity() {

	companion object {
		/**
		 * Result code set on back when an image has been shown; GalleryFragment checks for this
		 * value before reading EXTRA_LAST_IMAGE.
		 */
		val RESULT_CODE = 1
		val EXTRA_LAST_IMAGE = "EXTRA_LAST_IMAGE"
		private val ARG_IMAGE_NAME = "ARG_IMAGE_NAME"

		fun newIntent(context: Context, imageName: String): Intent {
			return Intent(context, FullScreenGalleryActivity::class.java)
					.putExtra(ARG_IMAGE_NAME, imageName)
		}
	}

	private val toolbar: Toolbar by findView(R.id.toolbar)
	private val viewPager: ViewPager by findView(R.id.viewPager)
	val imageTitle: TextView by findView(R.id.imageTitle)
	/**
	 * Null until a page has been shown; while null, back sets no result, so the caller gets the
	 * default one.
	 */
	private var lastImage: CompanyImage? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_full_screen_gallery)

		toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
		toolbar.setNavigationOnClickListener { onBackPressed() }
	}

	override fun onBackPressed() {
		lastImage?.let { setResult(RESULT_CODE, Intent().putExtra(EXTRA_LAST_IMAGE, it.url)) }
		super.onBackPressed()
	}

	override fun onLoadCompleted(company: Company) {
		company.images()?.let { images ->
			viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
				// Each call builds a new fragment from the image at that position, passing the
				// company id, title and url.
				override fun getItem(position: Int): Fragment? = with(images[position]) { SingleImageFragment.newInstance(company.id, title, url) }
				override fun getCount(): Int = images.size
			}

			// Swipes after the first page both retitle the screen and move lastImage, so back
			// returns the page last seen.
			viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
				override fun onPageSelected(position: Int) {
					images[position].apply {
						imageTitle.text = title
						lastImage = this
					}
				}
			})

			// Set directly because onPageSelected does not fire when num is already the current
			// page, 0. An image name that matches none gives -1: no image is read and no page is
			// selected.
			val num = images.indexOfFirst { it.url.equals(intent.getStringExtra(ARG_IMAGE_NAME)) }
			images.getOrNull(num)?.apply {
				imageTitle.text = title
				lastImage = this
			}

			viewPager.setCurrentItem(num, false)
		}
	}

}

/**
 * If visible, fades alpha to 0 and hides the bar when the animation ends. Otherwise it fades alpha
 * to 1 and shows the bar as the animation starts.
 */
fun Toolbar.toggle() {
	if (visibility == View.VISIBLE)
		animate().alpha(0f).setListener(object : SimpleAnimationListener() {
			override fun onAnimationEnd(animation: Animator?) = gone()
		})
	else
		animate().alpha(1f).setListener(object : SimpleAnimationListener() {
			override fun onAnimationStart(animation: Animator?) {
				// Makes the bar start out transparent when it becomes visible, so it fades in
				// rather than appearing at once.
				alpha = 0f
				visible()
			}
		})
}
