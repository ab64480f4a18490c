/*
 * Boots the app against the SDK catalog and, unless reviewMode is null, a local backend, then
 * opens the launcher. It checks the home state MainViewModel builds in review mode, outside it,
 * with nothing reachable, and from rows already in the database.
 */
package com.tools.app

import com.bytedance.sdk.djx.DJXSdk
import com.tools.app.db.AppDatabase
import com.tools.app.mvi.Banner
import com.tools.app.mvi.Category
import com.tools.app.mvi.Data
import com.tools.app.mvi.MainViewModel
import com.tools.app.ui.MainActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HomeTest {
    /** Boots the app against the backend in that review mode (none: unreachable) and opens the launcher. */
    private fun openHome(reviewMode: Int?, test: (MainViewModel) -> Unit) {
        fillCatalog(30, "Romance", "Action")
        val server = reviewMode?.let { startBackend(it) }
        try {
            RuntimeEnvironment.getApplication()
            // maxPages 4 shows that the backend's config has arrived; review mode alone can't show
            // this, since false is also its value before loading.
            if (reviewMode != null) awaitMain { Data.isReviewMode.takeIf { it == (reviewMode == 1) && Data.maxPages == 4 } }
            test(Robolectric.buildActivity(MainActivity::class.java).setup().get().viewModel)
        } finally {
            server?.stop()
        }
    }

    @Test
    fun reviewModeBringsTheBackendsListsBannersAndLabels() = openHome(reviewMode = 1) { home ->
        val state = awaitMain { home.state.value.takeIf { it.dramas.size == 24 && it.banners.size == 3 && it.hotSearch.isNotEmpty() } }
        // Review mode mixes the SDK's first 12 dramas with the backend's first 12 (101–112); the
        // ids are sorted because their order is not checked.
        assertEquals((1L..12L) + (101L..112L), state.dramas.map { it.id }.sorted())
        // The fallback comes first, then the backend's banner, then the config file's banner.
        assertEquals(listOf(Banner.fallback(), Banner("api.png"), Banner("config.png")), state.banners)
        assertEquals(listOf("Hot"), state.hotSearch.map { it.title })
        // With the catalog emptied, the only category left is the backend's label.
        DJXSdk.catalog().clear()
        assertEquals(listOf(Category("Label")), runBlocking { home.loadCategories() })
    }

    @Test
    fun outsideReviewModeTheHomeFeedIsTheSdksPageByPage() = openHome(reviewMode = 0) { home ->
        val first = awaitMain { home.state.value.takeIf { it.dramas.isNotEmpty() && it.banners.size == 2 } }
        // Outside review mode, page 1 holds the SDK's first 12 dramas, only the config file's
        // banner follows the fallback, and hot search stays empty.
        assertEquals(listOf(1, (1L..12L).toList(), listOf(Banner.fallback(), Banner("config.png")), emptyList<Any>()),
            listOf(first.page, first.dramas.map { it.id }, first.banners, first.hotSearch))
        home.loadHomeData(false)
        // The next page replaces the list with dramas 13 to 24 instead of adding them.
        assertEquals((13L..24L).toList(), awaitMain { home.state.value.takeIf { it.page == 2 } }.dramas.map { it.id })
        DJXSdk.catalog().clear()
        assertEquals(emptyList<Category>(), runBlocking { home.loadCategories() })
    }

    @Test
    fun bannersAreTheFallbackAloneWhenNothingIsReachable() = openHome(reviewMode = null) { home ->
        assertEquals(listOf(Banner.fallback()), awaitMain { home.state.value.banners.takeIf { it.isNotEmpty() } })
    }

    @Test
    fun loadInitialDataBringsHistoryFavouritesAndThreeRecommended() {
        // The app is booted first because the database is reached through App.instance(), and the
        // rows go in before the launcher reads them.
        RuntimeEnvironment.getApplication()
        val insert = "INSERT INTO drama (id, title, type, watched_at, favorite) VALUES (?, ?, ?, ?, ?)"
        AppDatabase.instance.database().writableDatabase.apply {
            // Old was watched at 100 and is a favourite, New was watched at 200, and Liked was
            // never watched but is a favourite; so history reads New, Old.
            execSQL(insert, arrayOf(1, "Old", "Romance", 100, 1))
            execSQL(insert, arrayOf(2, "New", "Action", 200, 0))
            execSQL(insert, arrayOf(3, "Liked", "Action", null, 1))
        }
        openHome(reviewMode = null) { home ->
            val state = awaitMain { home.state.value.takeIf { it.history.isNotEmpty() && it.favorites.isNotEmpty() && it.recommend.isNotEmpty() } }
            assertEquals(listOf(listOf("New", "Old"), listOf("Old", "Liked"), 3), listOf(state.history.map { it.title }, state.favorites.map { it.title }, state.recommend.size))
        }
    }
}
