/*
 * Writes each event to Android's log as its name, a space and its parameter map, so a reader can
 * take the name as the text before the first space. Reporter turns a paid order into the event
 * order_paid, with the order id and the package name.
 */
package com.tools.app.common

import android.content.Context
import android.util.Log

/** The app's analytics: each event goes to Android's log under the tag Analytics. */
object Analytics {
    private var enabled = false

    fun isEnabled() = enabled

    /** Switched on by the app's start. */
    fun enable() {
        enabled = true
    }

    fun track(event: String, params: Map<String, Any?>) {
        Log.i("Analytics", "$event $params")
    }

    fun logEvent(event: String) = track(event, emptyMap())
}

/** Reports paid orders as analytics events, once init has run. */
object Reporter {
    private var packageName: String? = null

    fun init(context: Context) {
        // Until this runs, report drops every order.
        packageName = context.packageName
    }

    fun report(orderId: String) {
        packageName?.let { Analytics.track("order_paid", mapOf("order_id" to orderId, "package" to it)) }
    }
}
