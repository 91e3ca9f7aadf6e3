/*
 * Shows a company's deal images full-screen in a swipeable pager, starting at the image named in
 * the launching intent, and reports back which deal was last shown. The adapter, title and
 * lastImage are first set in onLoadCompleted. After that, onPageSelected keeps the title text and
 * lastImage in step with the current page. onBackPressed returns lastImage's image under
 * RESULT_CODE.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseActivity
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.Deal
import es.lanvevex.clinicadentalagudo.util.findView

class FullScreenDealsGalleryActivity : BaseActivity() {

    private val toolbar by findView<Toolbar>(this, R.id.toolbar)
    private val viewPager by findView<ViewPager>(this, R.id.viewPager)
    private val imageTitle by findView<TextView>(this, R.id.imageTitle)

    /**
     * Stays null until a deal is shown, and while it is null back sets no result at all.
     */
    private var lastImage: Deal? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_full_screen_gallery)

        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_material)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun onBackPressed() {
        lastImage?.let {
            // The result has to be set before super.onBackPressed finishes the activity, or the
            // caller does not receive it.
            setResult(RESULT_CODE, Intent().putExtra(EXTRA_LAST_IMAGE, it.image))
        }
        super.onBackPressed()
    }

    override fun onLoadCompleted(company: Company) {
        // A null deals list leaves the pager without an adapter, so no pages are shown.
        company.deals?.let { deals ->
            viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
                override fun getItem(position: Int): Fragment? {
                    deals[position].let {
                        // Each page gets the company id plus the deal's title and image name.
                        return SingleImageFragment.newInstance(company.id, it.title, it.image)
                    }
                }

                override fun getCount(): Int = deals.count()
            }

            viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    deals[position].let {
                        imageTitle.text = it.title
                        lastImage = it
                    }
                }
            })

            // The requested image must match some deal's image. Otherwise indexOfFirst yields -1,
            // no deal is read and no page is selected.
            deals.indexOfFirst {
                it.image == intent.getStringExtra(ARG_IMAGE_NAME)
            }.let { position ->
                deals.getOrNull(position)?.let {
                    imageTitle.text = it.title
                    lastImage = it
                }
                // Passing false jumps to the page without a scroll animation. Setting title and
                // lastImage just above keeps them correct even when no page-change callback fires,
                // as when the target is page 0 and already current.
                viewPager.setCurrentItem(position, false)
            }
        }
    }

    companion object {
        private val ARG_IMAGE_NAME = "ARG_IMAGE_NAME"
        val EXTRA_LAST_IMAGE = "EXTRA_LAST_IMAGE"

        val RESULT_CODE = 1

        fun newIntent(context: Context, imageName: String) = Intent(context, FullScreenDealsGalleryActivity::class.java)
                .putExtra(ARG_IMAGE_NAME, imageName)
    }
}
