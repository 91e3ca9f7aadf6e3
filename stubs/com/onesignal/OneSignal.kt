/*
 * Stand-in for the OneSignal push SDK, which no registry serves. It only keeps the handler that
 * the app registers at start, so that an opened notification can be handed to it.
 */
package com.onesignal

import android.content.Context
import org.json.JSONObject

object OneSignal {

    /** The handler registered by the last init(), or null before it. */
    var notificationOpenedHandler: NotificationOpenedHandler? = null
        private set

    interface NotificationOpenedHandler {
        fun notificationOpened(message: String?, additionalData: JSONObject?, isActive: Boolean)
    }

    class Builder(val context: Context) {
        private var handler: NotificationOpenedHandler? = null

        fun setNotificationOpenedHandler(handler: NotificationOpenedHandler): Builder {
            this.handler = handler
            return this
        }

        fun init() {
            notificationOpenedHandler = handler
        }
    }

    fun startInit(context: Context) = Builder(context)
}
