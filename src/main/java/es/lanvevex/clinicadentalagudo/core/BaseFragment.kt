package es.lanvevex.clinicadentalagudo.core

import android.os.Bundle
import android.support.annotation.CallSuper
import android.support.v4.app.Fragment
import es.lanvevex.clinicadentalagudo.model.Company
import rx.Subscription

/**
 * Base [Fragment] with the [loader] helper.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Application instance.
     */
    protected val app: App get() = activity!!.application as App

    /**
     * Subscription of the last loader call.
     */
    private var subscription: Subscription? = null

    /**
     * Subscribe to the application loader, updating the UI when company data are loaded.
     */
    @CallSuper override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The activity exists here, so the app getter's activity!! holds. The last loaded company,
        // if any, arrives immediately.
        subscription = app.loader.subscribe({ onLoadCompleted(it) })
    }

    /**
     * Unsubscribe the state of the last loader call.
     */
    @CallSuper override fun onDestroy() {
        super.onDestroy()
        // The app-wide subject would otherwise keep a reference to this fragment.
        subscription?.unsubscribe()
    }

    /**
     * Update the UI using loaded [company] data.
     */
    abstract fun onLoadCompleted(company: Company)
}
