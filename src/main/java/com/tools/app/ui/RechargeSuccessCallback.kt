/*
 * After a coin purchase, reports the order id and shows a success dialog whose message places the
 * purchased amount, in a highlight color, between two string resources. invoke forwards to
 * showRechargeSuccess, which reads the order id and amount from the constructor's product, not
 * from its receiver.
 */
package com.tools.app.ui

import android.graphics.Color
import com.lyr.fast.kmxjc.v3.R
import com.tools.app.common.Reporter
import com.tools.app.ui.dialog.SuccessDialog
import com.tools.app.utils.SpanUtils
import product.CoinProduct

internal class RechargeSuccessCallback(
    private val product: CoinProduct,
    private val activity: RechargeActivity
) : (CoinProduct) -> Unit {
    override fun invoke(p1: CoinProduct) {
        p1.showRechargeSuccess()
    }

    fun CoinProduct.showRechargeSuccess() {
        Reporter.report(product.orderId())
        SuccessDialog(activity).setMessage(
            SpanUtils().append(activity.getString(R.string.recharge_suc_part1))
                .append(product.amount().toString())
                .setForegroundColor(Color.parseColor("#EB5353"))
                .append(activity.getString(R.string.recharge_suc_part2))
                .create()
        ).show()
    }
}
