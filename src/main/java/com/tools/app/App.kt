/*
 * Boots the app: onCreate stores the instance that instance() returns, registers one shared
 * ActivityTracker, starts the drama SDK, switches analytics on and runs Data.init. BaseConfig,
 * AppDatabase.instance and showToast all reach the app through instance(), so they work only after
 * onCreate.
 */
package com.tools.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.bytedance.sdk.djx.DJXSdk
import com.tools.app.common.Analytics
import com.tools.app.db.AppDatabase
import com.tools.app.mvi.Data

class App : Application() {
    /** The app's database, opened on first use. */
    val database by lazy { AppDatabase(this) }

    override fun onCreate() {
        super.onCreate()
        // Set first, because instance() throws UninitializedPropertyAccessException until app is
        // set.
        app = this
        registerActivityLifecycleCallbacks(manager)
        DJXSdk.start()
        Analytics.enable()
        Data.init()
    }

    companion object {
        private lateinit var app: App

        val manager = ActivityTracker()

        fun instance() = app
    }
}

/** Tracks the app's activities through the Application's lifecycle callbacks; the last created is on top. */
class ActivityTracker : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    /** The tracker as it stands now. */
    fun current() = this

    /**
     * Null when no activity is alive. For example, after A and then B are created, B is on top
     * until it is destroyed, even while it is in the background.
     */
    fun topActivity() = activities.lastOrNull()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) = Unit

    override fun onActivityPaused(activity: Activity) = Unit

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}

/** Posted on FlowBus once the package config has loaded. */
object FlowEvents

object MainHandlerProvider {
    /**
     * Makes a new Handler on each call; whatever it posts runs on the main thread.
     */
    fun handler() = Handler(Looper.getMainLooper())
}
