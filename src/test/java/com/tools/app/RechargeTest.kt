/*
 * Drives RechargeActivity's buttons through PaySdk.completePurchase and RewardAd.nextEcpm. It
 * checks the toasts, dialogs, analytics events and coin balance that follow, and the 3 s delay of
 * AdShowScheduler.
 */
package com.tools.app

import adsdk.RewardAd
import android.graphics.Color
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.lyr.fast.kmxjc.v3.R
import com.tools.app.common.AdHelper
import com.tools.app.ui.AdReadyCallback
import com.tools.app.ui.AdShowScheduler
import com.tools.app.ui.RechargeActivity
import com.tools.pay.PaySdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RechargeTest {
    private fun openScreen(): RechargeActivity = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()

    /** The latest dialog's text, with its one coloured part in brackets once the colour is checked. */
    private fun dialogText(): String {
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text as Spanned
        val span = text.getSpans(0, text.length, ForegroundColorSpan::class.java).single()
        assertEquals(Color.parseColor("#EB5353"), span.foregroundColor)
        // The closing bracket goes in first so that the span's start stays valid. For "Got 100
        // coins" with the span at 4 to 7, "]" at 7 and then "[" at 4 gives "Got [100] coins".
        return StringBuilder(text).insert(text.getSpanEnd(span), "]").insert(text.getSpanStart(span), "[").toString()
    }

    @Test
    fun completedVipPurchaseToastsReportsTheOrderAndLeaves() {
        val screen = openScreen()
        screen.findViewById<View>(R.id.buy_vip).performClick()
        // Nothing is shown until the purchase completes.
        assertNull(ShadowToast.getLatestToast())
        PaySdk.completePurchase()
        assertEquals(screen.getString(R.string.pay_sdk_pay_success), ShadowToast.getTextOfLatestToast())
        // Takes the event name as each message's first word; the paid order is expected to be
        // reported after both pay_suc events.
        assertEquals(listOf("pay_suc_play", "pay_suc_coin", "order_paid"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg.substringBefore(" ") }.filter { it.startsWith("pay_") || it == "order_paid" })
        assertTrue(screen.isFinishing)
    }

    @Test
    fun completedCoinPurchaseShowsTheAmount() {
        val screen = openScreen()
        screen.findViewById<View>(R.id.buy_coins).performClick()
        PaySdk.completePurchase()
        assertEquals(screen.getString(R.string.recharge_suc_part1) + "[100]" + screen.getString(R.string.recharge_suc_part2), dialogText())
    }

    @Test
    fun watchedAdPaysCoinsFromItsEcpm() {
        // Set before the screen opens, so the click loads an ad with eCPM 5000, which the dialog
        // is expected to show as 5 coins.
        RewardAd.nextEcpm = "5000"
        val screen = openScreen()
        screen.findViewById<View>(R.id.watch_ad).performClick()
        assertEquals(screen.getString(R.string.recharge_ad_suc_part1) + "[5]" + screen.getString(R.string.recharge_ad_suc_part2), dialogText())
        // A new screen reads the updated balance when it resumes.
        assertEquals("5", openScreen().findViewById<TextView>(R.id.coins).text.toString())
    }

    @Test
    fun adsThatFailToLoadOrAreNotReadyShowToasts() {
        val screen = openScreen()
        RewardAd.nextEcpm = null
        screen.findViewById<View>(R.id.watch_ad).performClick()
        assertEquals(screen.getString(R.string.ad_load_error), ShadowToast.getTextOfLatestToast())
        RewardAd.nextEcpm = "5000"
        // The ad is shown before the ready callback sees it, so it is no longer valid and the
        // callback shows the recharge_ad_fail toast.
        AdHelper.load({ AdHelper.show(screen); AdReadyCallback(screen)(it) }, {})
        assertEquals(screen.getString(R.string.recharge_ad_fail), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scheduledAdShowsOnTheTopActivityThreeSecondsLater() {
        RewardAd.nextEcpm = "5000"
        val top = openScreen()
        var ad: RewardAd? = null
        AdHelper.load({ ad = it.ecpmInfo(); AdShowScheduler(it) }, {})
        // The main looper's clock advances through idleFor, so 2999 ms leaves the 3 s delay
        // unreached and 1 more millisecond reaches it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999))
        assertNull(ad?.shownOn)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        // top is the activity created last, so ActivityTracker reports it as the top activity.
        assertSame(top, ad?.shownOn)
    }
}
