// Stand-in for the ad SDK behind AdHelper (ads, not rebuilt): an ad loads with the eCPM in nextEcpm, or fails
// to load when none is set; a loaded ad can be shown on an activity once.
package adsdk

import android.app.Activity

class RewardAd private constructor(val ecpm: String) {
    /** The activity that the ad was shown on, null until then. */
    var shownOn: Activity? = null
        private set

    fun isValid() = shownOn == null

    fun show(activity: Activity) {
        if (isValid()) shownOn = activity
    }

    companion object {
        /** The eCPM of the ads to load, set by a test or the start; null: no ad fills. */
        var nextEcpm: String? = null

        fun load(onLoaded: (RewardAd) -> Unit, onError: (String) -> Unit) {
            nextEcpm?.let { onLoaded(RewardAd(it)) } ?: onError("no ad to fill")
        }
    }
}
