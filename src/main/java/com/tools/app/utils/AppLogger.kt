/*
 * Sends debug-level messages to Android's log under the given tag.
 */
package com.tools.app.utils

import android.util.Log

object AppLogger {
    fun log(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
