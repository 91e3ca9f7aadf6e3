/*
 * Tracks the device's network state through connectivity broadcasts and republishes each change as
 * a NetworkStatus. init must run first, because it sets the context and the ConnectivityManager
 * that every query reads, and it registers this object as a receiver. Each broadcast builds a
 * fresh status from isConnected, usingWifi and usingMobileData, stores it and pushes it to
 * subscribers. networkStatus returns the stored value, or queries live before any broadcast has
 * arrived. shutdown unregisters the receiver.
 */
package es.lanvevex.clinicadentalagudo.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import rx.Observable
import rx.subjects.PublishSubject

object ConnectivityController : BroadcastReceiver() {

    private const val TAG = " ConnectivityController"

    /**
     * A PublishSubject gives each subscriber only the changes that arrive after it subscribes; the
     * current value comes from networkStatus.
     */
    private val subject by lazy { PublishSubject.create<NetworkStatus>() }

    private lateinit var context: Context
    private lateinit var connManager: ConnectivityManager
    /**
     * Stays null until the first broadcast reaches onReceive.
     */
    private var currentStatus: NetworkStatus? = null

    fun init(context: Context) {
        this.context = context
        connManager = this.context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        this.context.registerReceiver(this, filter)
    }

    fun shutdown() {
        context.unregisterReceiver(this)
    }

    val connectivityObservable: Observable<NetworkStatus> get() = subject

    val networkStatus: NetworkStatus get() {
        return currentStatus ?: NetworkStatus(isConnected(), usingWifi(), usingMobileData())
    }

    

    override fun onReceive(context: Context, intent: Intent) {
        val status = NetworkStatus(isConnected(), usingWifi(), usingMobileData())
        currentStatus = status
        subject.onNext(status)


    }

    fun isConnected(): Boolean {
        val networkInfo = connManager.activeNetworkInfo
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }


    fun usingWifi(): Boolean {
        if(isConnected()) {
            val activeNetwork = connManager.activeNetworkInfo
            if(activeNetwork.type == ConnectivityManager.TYPE_WIFI) {
                return true
            }
        }

        return false
    }

    @Suppress("DEPRECATION")
    fun usingMobileData(): Boolean {
        if(isConnected()) {
            val activeNetwork = connManager.activeNetworkInfo
            // Any connected network that is not Wi-Fi counts as mobile data here, so for one
            // active network the two flags are never both true.
            if(activeNetwork.type != ConnectivityManager.TYPE_WIFI) {
                return true
            }
        }

        return false
    }


}
