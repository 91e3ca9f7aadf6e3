/*
 * Starts push handling, image loading, connectivity watching and analytics when the process
 * starts, then fetches company details from the network and republishes each result on a
 * BehaviorSubject that screens subscribe to. A BehaviorSubject replays its latest value, so a
 * screen that subscribes after a load still gets the most recent company at once. Cache and
 * network loads both feed the same subject on the main thread. Opening a push notification starts
 * a detail section named by the push's screen field, or the main screen when that fails.
 */
package es.lanvevex.clinicadentalagudo.core

import android.content.Intent
import android.app.Application
import android.util.Log
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.onesignal.OneSignal
import es.lanvevex.clinicadentalagudo.R
import es.lanvevex.clinicadentalagudo.data.ConnectivityController
import es.lanvevex.clinicadentalagudo.data.DataRepository
import es.lanvevex.clinicadentalagudo.data.ImageLoader
import es.lanvevex.clinicadentalagudo.model.Company
import es.lanvevex.clinicadentalagudo.model.Push
import es.lanvevex.clinicadentalagudo.ui.DetailActivity
import es.lanvevex.clinicadentalagudo.ui.MainActivity
import org.json.JSONObject
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subjects.BehaviorSubject

/**
 * Application class. Allow to load companies in each activity.
 */
class App : Application() {

    /**
     * Helper to load and emit company data.
     */
    val loader: BehaviorSubject<Company> = BehaviorSubject.create<Company>()

    /**
     * Subscription of the last loader call.
     */
    private var subscription: Subscription? = null

    /**
     * Stays null when the Firebase backend is chosen; it is assigned only in the Google Analytics
     * branch of onCreate.
     */
    var tracker: Tracker? = null

    /**
     * Initialize services.
     */
    override fun onCreate() {
        super.onCreate()

        // OneSignal
        OneSignal.startInit(this).setNotificationOpenedHandler(
                OneSignalNotificationOpenedHandler()).init()

        // Image loader
        ImageLoader.init(this)

        // Connectivity controller
        ConnectivityController.init(this)

        // Analytics
        val analyticsId = getString(R.string.analyticsId)
        // The analyticsId string resource picks the backend: the literal "firebase" selects
        // Firebase, and any other value is taken as a Google Analytics tracking id.
        if (analyticsId == "firebase") {
            val firebase = FirebaseAnalytics.getInstance(this)
            firebase.logEvent(FirebaseAnalytics.Event.APP_OPEN, null)
        } else {
            val analytics = GoogleAnalytics.getInstance(this)
            tracker = analytics.newTracker(analyticsId)
            tracker!!.enableExceptionReporting(true)
            tracker!!.enableAdvertisingIdCollection(true)
            tracker!!.enableAutoActivityTracking(true)
        }

        // Runs at startup so the subject already holds the latest company, or soon will, by the
        // time the first screen subscribes.
        loadFromNetwork()
    }

    /**
     * Releases the loader subscription, the image loader and the connectivity controller.
     */
    override fun onTerminate() {
        super.onTerminate()

        // Only the network load's subscription is held in this field.
        subscription?.unsubscribe()
        ImageLoader.shutdown()
        ConnectivityController.shutdown()
    }

    /**
     * Load cached company data, emiting [loader].
     */
    fun loadFromCache() {
        // The fetch runs on the IO scheduler and the result is emitted to loader on the main
        // thread.
        DataRepository.loadCompanyDetailsFromCache(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loader.onNext(it) }
    }

    /**
     * Load company data from network, emiting [loader].
     */
    fun loadFromNetwork() {
        // Each emitted company goes through loader to every current subscriber, on the main
        // thread.
        subscription = DataRepository.loadCompanyDetailsFromNetwork(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loader.onNext(it) }
    }

    /**
     * Handler to process push notifications
     */
    inner class OneSignalNotificationOpenedHandler : OneSignal.NotificationOpenedHandler {
        override fun notificationOpened(message: String?, additionalData: JSONObject?, isActive: Boolean) {
            if (applicationContext == null)
                return

            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
            // application context rather than from an activity.
            fun openDefault() {
                applicationContext.startActivity(Intent(applicationContext, MainActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }

            if (additionalData != null) {
                // Adds the notification text under "alert", so the JSON that gets parsed also
                // holds the message.
                additionalData.put("alert", message)

                Log.d("OneSignalPush", "Full additionalData:\n" + additionalData.toString())
                val push = Push.fromJson(additionalData.toString())
                if (push?.screen != null) {
                    try {
                        // The screen value is upper-cased to match an enum constant name. valueOf
                        // throws for any name with no matching constant, and the catch turns that
                        // into the main screen.
                        val section = DetailActivity.Section.valueOf(push.screen.toUpperCase())
                        Log.d("OneSignalPush", "Section:\n" + section)
                        applicationContext.startActivity(DetailActivity.getIntent(applicationContext, section)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    } catch (e: Exception) {
                        openDefault()
                    }
                } else {
                    // The main screen is also used when parsing gives no push or the push has no
                    // screen.
                    openDefault()
                }
            } else {
                openDefault()
            }
        }
    }
}
