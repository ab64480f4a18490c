/*
 * load remembers each ad that loads and passes it, wrapped, to onReady; show puts the remembered
 * ad on an activity.
 */
package com.tools.app.common

import adsdk.RewardAd
import android.app.Activity

/** A loaded ad, as the ad callbacks get it. */
class SimpleAdInteractionListener(private val ad: RewardAd) {
    fun isReady() = ad.isValid()

    fun ecpmInfo(): RewardAd? = ad
}

/** Loads rewarded ads through the ad SDK and shows the one loaded last. */
object AdHelper {
    private var ad: RewardAd? = null

    fun load(onReady: (SimpleAdInteractionListener) -> Unit, onError: (String) -> Unit) {
        RewardAd.load({
            // Only a successful load replaces the ad, so after a failed load show still uses the
            // previous one; before any load, show does nothing.
            ad = it
            onReady(SimpleAdInteractionListener(it))
        }, onError)
    }

    fun show(activity: Activity) {
        ad?.show(activity)
    }
}
