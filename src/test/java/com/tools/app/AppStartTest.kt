/*
 * Runs the whole start against the drama SDK's catalog and a local backend in review mode. The app
 * boots lazily and Data loads the config, then the launcher fills its home state and the recharge
 * screen's four views all show text.
 */
package com.tools.app

import android.widget.TextView
import com.lyr.fast.kmxjc.v3.R
import com.tools.app.mvi.Data
import com.tools.app.ui.MainActivity
import com.tools.app.ui.RechargeActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

/** The start, as the README runs it: App boots, then the launcher and the recharge screen open. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStartTest {
    @Test
    fun startsTheAppThenHomeAndRecharge() {
        // Fills 40 dramas, alternately Romance and Action, before the app exists, since
        // LazyApplication delays App.onCreate until getApplication.
        fillCatalog(40, "Romance", "Action")
        // Before the app starts the drama SDK, its lists are empty.
        assertEquals(emptyList<Any>(), runBlocking { Data.requestAllDrama2(1, 30) })
        // Started before the app boots so that Data.init's first requests reach it, and stopped in
        // finally so port 443 is free for the next test.
        val server = startBackend(reviewMode = 1)
        try {
            RuntimeEnvironment.getApplication()
            awaitMain { Data.isReviewMode.takeIf { it } }
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // Expects three banners: the fallback, the backend's banner and the config file's
            // banner.
            val state = awaitMain { home.viewModel.state.value.takeIf { it.recommend.isNotEmpty() && it.banners.size == 3 } }
            println("Home screen: $state")
            assertEquals(3, state.recommend.size)
            val recharge = Robolectric.buildActivity(RechargeActivity::class.java).setup().get()
            val views = listOf(R.id.coins, R.id.buy_vip, R.id.buy_coins, R.id.watch_ad).map { recharge.findViewById<TextView>(it).text }
            println("Recharge screen: $views")
            assertTrue(views.all { it.isNotEmpty() })
        } finally {
            server.stop()
        }
    }
}
