/*
 * Finishes a VIP purchase by showing a success toast, logging events, reporting the held product's
 * order id and closing the recharge screen through a back press. The pay_suc_play event is logged
 * only when Analytics is enabled, but pay_suc_coin always.
 */
package com.tools.app.ui

import com.lyr.fast.kmxjc.v3.R
import com.tools.app.common.Analytics
import com.tools.app.common.Reporter
import com.tools.app.common.showToast
import product.VipProduct

internal class PayCompleteCallback(private val product: VipProduct, private val activity: RechargeActivity) : (VipProduct) -> Unit {
    override fun invoke(p1: VipProduct) {
        p1.onPayComplete()
    }

    fun VipProduct.onPayComplete() {
        R.string.pay_sdk_pay_success.showToast()
        if (Analytics.isEnabled()) {
            Analytics.logEvent("pay_suc_play")
        }
        Analytics.logEvent("pay_suc_coin")
        Reporter.report(product.orderId())
        activity.onBackPressed()
    }
}
