package es.lanvevex.clinicadentalagudo.core

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v7.app.AppCompatActivity
import es.lanvevex.clinicadentalagudo.model.Company
import rx.Subscription

/**
 * Base [Activity] with the [loader] helper.
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Application instance.
     */
    protected val app: App get() = application as App

    /**
     * Subscription of the last loader call.
     */
    private var subscription: Subscription? = null

    /**
     * Subscribe to the application loader, updating the UI when company data are loaded.
     */
    @CallSuper override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the views exist. The BehaviorSubject delivers the last loaded
        // company at once, if there is one.
        subscription = app.loader.subscribe({ onLoadCompleted(it) })
    }

    /**
     * Unsubscribe the state of the last loader call.
     */
    @CallSuper override fun onDestroy() {
        super.onDestroy()
        // The subject lives as long as the App and would otherwise keep a reference to this
        // activity.
        subscription?.unsubscribe()
    }

    /**
     * Update the UI using loaded [company] data.
     */
    abstract fun onLoadCompleted(company: Company)
}
