/*
 * Lets tests wait on the main looper for work finished on other threads, refill the drama SDK's
 * catalog, and start a local backend with fixed answers.
 */
package com.tools.app

import android.os.Looper
import backend.BackendServer
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDrama
import com.tools.app.mvi.ApiDrama
import com.tools.app.mvi.Banner
import com.tools.app.mvi.Category
import com.tools.app.mvi.DramaConfig
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until value() gives non-null, for 10 s at most. */
fun <T : Any> awaitMain(value: () -> T?): T {
    repeat(1000) {
        // idle runs whatever is due on the main looper, and the sleep gives IO threads time to
        // finish and post back; 1000 rounds of 10 ms make the limit.
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

/** Fills the drama SDK's catalog anew with dramas 1 to count, of the given types in turn. */
fun fillCatalog(count: Int, vararg types: String) {
    DJXSdk.catalog().clear()
    // Types cycle by id: with Romance and Action, 1 is Romance, 2 is Action and 3 is Romance. An
    // empty type list makes % throw ArithmeticException; clearing first drops dramas left by an
    // earlier test.
    DJXSdk.catalog().addAll((1..count).map { DJXDrama(it.toLong(), "Drama $it", types[(it - 1) % types.size]) })
}

/** The stand-in backend and config host, with 20 dramas and the given review mode. */
fun startBackend(reviewMode: Int) = BackendServer(
    mapOf(
        "drama/config" to DramaConfig(4, 60, 5, reviewMode),
        "drama/list" to (1..20).map { ApiDrama(100L + it, "Api $it", "api") },
        "drama/search" to listOf(ApiDrama(200, "Hot", "api")),
        "category/labels" to listOf(Category("Label")),
        "banners" to listOf(Banner("api.png")),
        "config/app/config.json" to mapOf("banner" to listOf(Banner("config.png"))),
    )
)
