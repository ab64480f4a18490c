/*
 * Exercises Data's list calls and MainViewModel.loadCategories against the SDK catalog alone.
 * Without LazyApplication, Robolectric boots the app before each test.
 */
package com.tools.app

import com.tools.app.mvi.Data
import com.tools.app.mvi.MainViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DramaListTest {
    @Test
    fun recommendServesThreeAtATimeThenTheRestThenTheNextPage() = runBlocking {
        fillCatalog(32, "Romance")
        val served = (1..12).map { Data.getRecommend().map { it.id.toInt() } }
        // Twelve calls: the first ten give 1–3 up to 28–30, the eleventh gives 31 and 32, and the
        // twelfth gives nothing.
        assertEquals((1..30).chunked(3) + listOf(listOf(31, 32), emptyList()), served)
    }

    @Test
    fun categoryListsLeaveOutTheGivenIdsAndSearchMatchesTitles() = runBlocking {
        fillCatalog(12, "Romance", "Action")
        // Romance holds the odd ids 1 to 11, less the excluded 3. The title search matches Drama
        // 1, 10, 11 and 12.
        assertEquals(listOf(1L, 5L, 7L, 9L, 11L), Data.requestDramaByCategory2("Romance", 1, listOf(3L)).map { it.id })
        assertEquals(listOf(1L, 10L, 11L, 12L), Data.searchDrama2("Drama 1", 1).map { it.id })
    }

    @Test
    fun loadCategoriesGivesEachCategoryUpToThreeOfItsOwnDramas() = runBlocking {
        fillCatalog(10, "Romance", "Action", "Comedy")
        val categories = MainViewModel().loadCategories().map { category -> category.name to category.dramas.map { it.id } }
        // Categories come in catalog order, each with the first three of its dramas: Romance has
        // 1, 4, 7 and 10 and keeps 1, 4 and 7.
        assertEquals(listOf("Romance" to listOf(1L, 4L, 7L), "Action" to listOf(2L, 5L, 8L), "Comedy" to listOf(3L, 6L, 9L)), categories)
    }
}
