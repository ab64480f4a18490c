package com.tools.app.ui

import com.tools.app.App
import com.tools.app.MainHandlerProvider
import com.tools.app.common.AdHelper
import com.tools.app.common.SimpleAdInteractionListener

/**
 * When invoked, posts the ad-show step below to the main handler rather than showing it
 * immediately.
 */
internal object AdShowScheduler : (SimpleAdInteractionListener) -> Unit {
    override fun invoke(p1: SimpleAdInteractionListener) {
        p1.scheduleAd()
    }

    // Shows the next ad on the current top activity after a 3 second delay.
    fun SimpleAdInteractionListener.scheduleAd() {
        MainHandlerProvider.handler().postDelayed({
            // The top activity is looked up when the delay ends; if none is on top then, no ad is
            // shown.
            App.manager.current().topActivity()?.let { activity ->
                AdHelper.show(activity)
            }
        }, 3000)
    }
}
