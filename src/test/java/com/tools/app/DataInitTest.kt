/*
 * Checks what Data.init leaves behind when the app boots. With the backend up, that is its config,
 * the package settings, one posted FlowEvents and the hot list; with the backend down, it is the
 * defaults.
 */
package com.tools.app

import com.tools.app.base.BaseConfig
import com.tools.app.flowbus.FlowBus
import com.tools.app.mvi.Data
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DataInitTest {
    @Test
    fun initLoadsTheBackendConfigThePackageConfigAndTheHotList() {
        fillCatalog(25, "Romance")
        val events = mutableListOf<Any>()
        // Subscribed on the main thread before the app boots, since FlowBus replays nothing and a
        // post made earlier would be lost.
        val collector = CoroutineScope(Dispatchers.Main.immediate).launch { FlowBus.events.collect { events.add(it) } }
        val server = startBackend(reviewMode = 1)
        try {
            RuntimeEnvironment.getApplication()
            awaitMain { Data.isReviewMode.takeIf { it && events.isNotEmpty() } }
        } finally {
            server.stop()
            collector.cancel()
        }
        // The backend's 4, 60 and 5 replace the defaults 3, 30 and 2, and buildPageRange is
        // expected to list pages 1 to maxPages: "1,2,3,4" here.
        assertEquals(listOf(4, 60L, 5, "1,2,3,4"), listOf(Data.maxPages, Data.cacheTtl, Data.preloadCount, Data.buildPageRange()))
        assertEquals(listOf(FlowEvents), events)
        assertEquals(listOf("10001", "official", false, false), listOf(BaseConfig.getPkgId(), Data.channel, Data.isPaid, Data.isSpecialChannel))
        // Of the 25 catalog dramas, the hot list is expected to hold 1 to 20.
        assertEquals((1..20).toList(), awaitMain { Data.dramaFlow.replayCache.singleOrNull() }.map { it.id.toInt() })
    }

    @Test
    fun initKeepsTheDefaultsWhenTheBackendIsDown() {
        RuntimeEnvironment.getApplication()
        // With no server the requests fail and are logged under Api; this waits for the first such
        // log and then checks that the defaults are still in place.
        awaitMain { ShadowLog.getLogsForTag("Api").takeIf { it.isNotEmpty() && Data.maxPages == 3 } }
        assertEquals(listOf(3, 30L, 2, "1,2,3", false), listOf(Data.maxPages, Data.cacheTtl, Data.preloadCount, Data.buildPageRange(), Data.isReviewMode))
    }
}
