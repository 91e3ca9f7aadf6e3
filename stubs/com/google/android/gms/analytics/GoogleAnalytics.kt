/*
 * Stand-in for Google Analytics (Google Play services), which no registry serves. It sends
 * nothing: a tracker records the settings that it is told.
 */
package com.google.android.gms.analytics

import android.content.Context

class GoogleAnalytics private constructor() {

    fun newTracker(trackingId: String) = Tracker(trackingId)

    companion object {
        fun getInstance(context: Context) = GoogleAnalytics()
    }
}

class Tracker(val trackingId: String) {
    var exceptionReporting = false
    var advertisingIdCollection = false
    var autoActivityTracking = false

    fun enableExceptionReporting(enabled: Boolean) {
        exceptionReporting = enabled
    }

    fun enableAdvertisingIdCollection(enabled: Boolean) {
        advertisingIdCollection = enabled
    }

    fun enableAutoActivityTracking(enabled: Boolean) {
        autoActivityTracking = enabled
    }
}
