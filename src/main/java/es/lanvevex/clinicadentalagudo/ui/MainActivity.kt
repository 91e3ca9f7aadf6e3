/*
 * Shows the main screen: once a company is loaded, it either shows a "not enabled" notice or fills
 * a two-column grid with section buttons built from the company's data. Each SectionButton carries
 * a label, an icon and an action. Adapter and Holder render the buttons, and Holder enables the
 * video button only while the device is connected. A connectivity subscription re-binds that one
 * button whenever the state changes, and onDestroy cancels the subscription. A long press on the
 * app bar opens the debug section.
 */
package es.lanvevex.clinicadentalagudo.ui

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.view.ViewCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.core.BaseActivity
import es.lanvevex.clinicadentalagudo.data.ConnectivityController
import es.lanvevex.clinicadentalagudo.data.ImageLoader
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.util.RecyclerAdapter
import es.lanvevex.clinicadentalagudo.util.RecyclerHolder
import es.lanvevex.clinicadentalagudo.util.findView
import es.lanvevex.clinicadentalagudo.util.gone
import es.lanvevex.clinicadentalagudo.util.openWebInBrowser
import es.lanvevex.clinicadentalagudo.util.visible
import es.lanvevex.clinicadentalagudo.widget.SocialView

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainActivity : BaseActivity() {

    private val appNotEnabledView: View by findView(R.id.appNotEnabledView)
    private val appBarLayout: AppBarLayout by findView(R.id.appBarLayout)
    private val recyclerView: RecyclerView by findView(R.id.recyclerView)
    private val socialView: SocialView by findView(R.id.socialView)
    private val background: ImageView by findView(R.id.background)

    /**
     * Assigned only when the company is enabled, so it stays null for a disabled company, and
     * onDestroy's safe call then does nothing.
     */
    private var connectivitySubscription: Subscription? = null

    /**
     * Starts true, is false only between onResume and the next onStop.
     */
    var inBackground: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Returning true consumes the long press so no regular click follows.
        appBarLayout.setOnLongClickListener { DebugSectionAction(this)(); true }
    }

    override fun onDestroy() {
        super.onDestroy()
        connectivitySubscription?.unsubscribe()
    }

    override fun onResume() {
        super.onResume()
        inBackground = false
    }

    override fun onStop() {
        super.onStop()
        inBackground = true
    }

    override fun onLoadCompleted(company: Company) {
        // For a disabled company no grid, background image or connectivity subscription is set up.
        if (!company.appEnabled) {
            recyclerView.gone()
            ViewCompat.setElevation(appBarLayout, 0f)
            appNotEnabledView.visible()
        } else {

            // The non-blank check guarantees the non-null assertion on the next line holds.
            if (ConnectivityController.isConnected() && !company.backgroundImageUrl.isNullOrBlank()) {
                ImageLoader.load(company.id, company.backgroundImageUrl!!).into(background)
            }

            // The capacity is only a hint: store and video buttons are not Section values, so the
            // list may grow past it.
            val sections = ArrayList<SectionButton>(DetailActivity.Section.values().size)
            // Info, contact, comments and reservations are always present. The order of additions
            // is the order in the grid.
            sections += SectionButton(R.string.info, R.drawable.ic_info) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.INFO)) }
            sections += SectionButton(R.string.contact, R.drawable.ic_contact) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.CONTACT)) }
            sections += SectionButton(R.string.comments, R.drawable.ic_comments) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.COMMENTS)) }
            sections += SectionButton(R.string.reservations, R.drawable.ic_reservations) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.RESERVATIONS)) }
            if (!company.images().isNullOrEmpty()) {
                sections += SectionButton(R.string.images, R.drawable.ic_gallery) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.GALLERY)) }
            }
            // Kept in a variable so the connectivity subscriber can look up this button's position
            // later. A recognised YouTube URL opens the in-app player, and any other URL goes to a
            // chooser of apps for ACTION_VIEW.
            val videoSection = SectionButton(R.string.video, R.drawable.ic_video) {
                if (company.videoUrl != null) {
                    val youtubeVideoId = youtubeVideoIdFrom(company.videoUrl!!)
                    if (youtubeVideoId != null) {
                        startActivity(YouTubeActivity.newIntent(this, youtubeVideoId))
                    } else {
                        startActivity(Intent.createChooser(Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(company.videoUrl)
                        }, getString(R.string.open_video)))
                    }
                }
            }
            // An empty video URL adds no button, even though the action itself only checks for
            // null.
            if (company.videoUrl?.isNotEmpty() == true) {
                sections += videoSection
            }
            if (!company.deals.isNullOrEmpty()) {
                sections += SectionButton(R.string.deals, R.drawable.ic_deals) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.DEALS)) }
            }
            if (company.storeUrl?.isNotEmpty() == true) {
                // The store opens in an external browser rather than in the detail screen.
                sections += SectionButton(R.string.store, R.drawable.ic_store) { openWebInBrowser(company.storeUrl) }
            }
            if (!company.addresses.isNullOrEmpty()) {
                sections += SectionButton(R.string.maps, R.drawable.ic_map_section) { startActivity(DetailActivity.getIntent(this@MainActivity, DetailActivity.Section.MAPS)) }
            }

            val adapter = Adapter(sections)
            recyclerView.apply {
                layoutManager = GridLayoutManager(this@MainActivity, 2).apply {
                    // A last item left alone in its row takes both columns
                    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                        // With 5 buttons, position 4 is last and even, so it spans 2 columns. With
                        // 6 buttons, the last position is 5 (odd), so every item spans 1.
                        override fun getSpanSize(position: Int): Int = if (position == adapter.itemCount - 1 && position % 2 == 0) 2 else 1
                    }
                }
                itemAnimator = DefaultItemAnimator()
                this.adapter = adapter
            }

            socialView.initialize(company)
            // Work is subscribed on the io scheduler, but events arrive on the main thread because
            // adapter notifications must run there.
            connectivitySubscription = ConnectivityController.connectivityObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                // The same condition that added the video button, so its position is only looked
                // up when it is in the list.
                if (company.videoUrl?.isNotEmpty() == true) {
                    // Rebinding only the video item re-runs Holder.bind, which updates its enabled
                    // state and alpha for the new connectivity.
                    adapter.notifyItemChanged(adapter.get(videoSection))
                }
            }

        }
    }

    private class Adapter(list: MutableList<SectionButton>) : RecyclerAdapter<SectionButton, Holder>(list) {

        override fun createHolder(parent: ViewGroup, viewType: Int): Holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.grid_item_main, parent, false))

    }

    private class Holder(itemView: View) : RecyclerHolder<SectionButton>(itemView) {

        private val container: LinearLayout by findView(R.id.section_button_container)
        private val text: TextView by findView(R.id.section_button_text)
        private val image: ImageView by findView(R.id.section_button_image)

        /**
         * Replaced on each bind. The listener set once in init reads it at click time, so a
         * recycled holder always runs its current item's action.
         */
        private var clickListener: (() -> Unit)? = null

        init {
            val context = container.context
            // SRC_ATOP tints the button background with colorBackground while keeping the
            // drawable's shape.
            container.background.setColorFilter(context.resources.getColor(R.color.colorBackground), PorterDuff.Mode.SRC_ATOP)
            container.setOnClickListener { clickListener?.invoke() }
        }

        override fun bind(item: SectionButton, position: Int) {
            clickListener = item.action
            text.setText(item.textResId)
            image.setImageResource(item.imageResId)
            // The video button is recognised by its icon. Offline it is disabled and drawn at 0.75
            // alpha.
            if (item.imageResId == R.drawable.ic_video) {
                container.isEnabled = ConnectivityController.isConnected()
                container.alpha = if (container.isEnabled) 1f else 0.75f
            } else {
                // A recycled holder may have been the dimmed video button.
                container.isEnabled = true
                container.alpha = 1f
            }
        }

    }

    private class SectionButton(
            val textResId: Int,
            val imageResId: Int,
            val action: () -> Unit
    )
}
