/*
 * Wires the recharge screen's three buttons to PaySdk and AdHelper, each through a callback that
 * holds this activity. It reloads the coin balance in lifecycleScope on every resume.
 */
package com.tools.app.ui

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ReportFragment
import androidx.lifecycle.lifecycleScope
import com.lyr.fast.kmxjc.v3.R
import com.tools.app.common.AdHelper
import com.tools.pay.PayCoin
import com.tools.pay.PaySdk
import kotlinx.coroutines.launch
import product.CoinProduct
import product.VipProduct

/** The recharge screen: buy VIP, buy coins or watch an ad for coins; it shows the coin balance. */
class RechargeActivity : Activity(), LifecycleOwner {
    override val lifecycle = LifecycleRegistry(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Makes the registry follow the activity's lifecycle events; without it the lifecycle
        // would never reach DESTROYED, so lifecycleScope would never be cancelled.
        ReportFragment.injectIfNeededIn(this)
        setContentView(R.layout.activity_recharge)
        findViewById<View>(R.id.buy_vip).setOnClickListener {
            val product = VipProduct()
            PaySdk.pay(product, PayCompleteCallback(product, this))
        }
        findViewById<View>(R.id.buy_coins).setOnClickListener {
            val product = CoinProduct(100)
            PaySdk.pay(product, RechargeSuccessCallback(product, this))
        }
        findViewById<View>(R.id.watch_ad).setOnClickListener { AdHelper.load(AdReadyCallback(this), AdLoadErrorCallback) }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a balance changed elsewhere, for example by a watched ad, shows
        // on return; the text is set only after refreshCoins has finished.
        lifecycleScope.launch {
            refreshCoins()
            findViewById<TextView>(R.id.coins).text = PayCoin.coins.toString()
        }
    }
}
