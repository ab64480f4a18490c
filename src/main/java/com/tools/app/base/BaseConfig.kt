/*
 * Keeps the package id in the private preferences file base_config, which it reaches through
 * App.instance(); an id that was never set reads as an empty string.
 */
package com.tools.app.base

import android.content.Context
import com.tools.app.App

/** Settings kept in the app's SharedPreferences. */
object BaseConfig {
    private val prefs get() = App.instance().getSharedPreferences("base_config", Context.MODE_PRIVATE)

    fun getPkgId(): String = prefs.getString("pkg_id", null) ?: ""

    fun setPkgId(pkgId: String) = prefs.edit().putString("pkg_id", pkgId).apply()
}
