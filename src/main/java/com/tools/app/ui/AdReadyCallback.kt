/*
 * Handles an ad reaching its ready state: if the listener reports it ready, pays a coin reward
 * derived from the ad's eCPM and shows a success dialog with the amount highlighted. Otherwise, or
 * if the payment returns false, it shows a failure toast. invoke only forwards to the onAdReady
 * extension, which takes the readiness and eCPM from the listener and everything else from the
 * held activity.
 */
package com.tools.app.ui

import android.graphics.Color
import androidx.lifecycle.lifecycleScope
import com.lyr.fast.kmxjc.v3.R
import com.tools.app.common.SimpleAdInteractionListener
import com.tools.app.common.showToast
import com.tools.app.ui.dialog.SuccessDialog
import com.tools.app.utils.SpanUtils
import com.tools.pay.PayCoin
import kotlinx.coroutines.launch

internal class AdReadyCallback(private val activity: RechargeActivity) :
    (SimpleAdInteractionListener) -> Unit {
    override fun invoke(p1: SimpleAdInteractionListener) {
        p1.onAdReady()
    }

    fun SimpleAdInteractionListener.onAdReady() {
        if (isReady()) {
            // The payment runs in the activity's lifecycle scope, so it is cancelled if the
            // activity is destroyed.
            activity.lifecycleScope.launch {
                // A missing or non-numeric eCPM counts as 0, which still pays the minimum of 1
                // coin.
                // Converts the ad's eCPM into a coin reward of at least 1.
                val reward =
                    (ecpmInfo()?.ecpm?.toBigDecimalOrNull()?.toInt()
                        ?: 0) / 100f / 1000f * 100
                // Example: eCPM "2500" gives 2500/100/1000*100 = 2.5, truncated to 2 coins; "500"
                // gives 0.5, truncated to 0 and raised to 1.
                val coin = reward.toLong().coerceAtLeast(1)
                val paid = PayCoin.pay(coin, "AD_RECHARGE")
                if (paid) {
                    SuccessDialog(activity).setMessage(
                        SpanUtils().append(activity.getString(R.string.recharge_ad_suc_part1))
                            .append(coin.toString())
                            .setForegroundColor(Color.parseColor("#EB5353"))
                            .append(activity.getString(R.string.recharge_ad_suc_part2))
                            .create()
                    ).show()
                } else {
                    R.string.recharge_ad_fail.showToast()
                }
            }
        } else {
            R.string.recharge_ad_fail.showToast()
        }
    }
}
