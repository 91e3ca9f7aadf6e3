/*
 * Stand-in for Firebase Analytics, which no registry serves. It sends nothing: it records the
 * events that it is told, in order.
 */
package com.google.firebase.analytics

import android.content.Context
import android.os.Bundle

class FirebaseAnalytics private constructor() {

    val loggedEvents = mutableListOf<String>()

    fun logEvent(name: String, params: Bundle?) {
        loggedEvents += name
    }

    object Event {
        const val APP_OPEN = "app_open"
    }

    companion object {
        private val instance by lazy { FirebaseAnalytics() }

        fun getInstance(context: Context) = instance
    }
}
