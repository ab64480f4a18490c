/*
 * Holds the app's drama data in memory: it loads app and package configuration at startup and
 * fetches drama lists from the DJX SDK and from Api. Each SDK request is wrapped in
 * suspendCancellableCoroutine so callers get a plain List that falls back to empty when the SDK
 * reports an error or its service is unavailable, and callback outcomes are tracked as analytics
 * events. init has to run first, and until its coroutines finish, the config-backed getters return
 * defaults. getRecommend keeps a page counter and a preload queue across calls, and favourites are
 * kept only in memory.
 */
package com.tools.app.mvi

import android.util.Log
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.model.DJXDrama
import com.tools.app.App
import com.tools.app.FlowEvents
import com.tools.app.base.BaseConfig
import com.tools.app.common.Analytics
import com.tools.app.common.Reporter
import com.tools.app.common.resumeSafely
import com.tools.app.db.Drama
import com.tools.app.db.DramaConverter
import com.tools.app.flowbus.FlowBus
import com.tools.app.utils.AppLogger
import com.tools.pay.PayCoin
import com.tools.pay.PaySdk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import pkgconfig.PkgConfig

object Data {

    // 应用配置（初始化）
    private var dramaConfig: DramaConfig? = null

    /**
     * Set asynchronously by loadPkgConfig and null until then, so isPaid reads false and channel
     * reads empty in the meantime.
     */
    private var pkgConfig: PkgConfig? = null

    /**
     * MainScope combines a SupervisorJob with the main dispatcher, so one failed load does not
     * cancel the others; IO work switches dispatcher explicitly in each launch.
     */
    private val scope = MainScope()
    // 收藏列表 ID
    private val favoriteIds = mutableSetOf<Long>()

    private val cache = mutableListOf<Drama>()

    // 预加载队列：存放已拉取但还没显示的剧目
    private val queue = mutableListOf<Drama>()

    /**
     * Next page getRecommend asks the SDK for; it starts at 1 and goes up by one on every queue
     * refill.
     */
    private var pageIndex = 1

    /**
     * With replay 1, a collector that subscribes late still gets the latest list, and DROP_OLDEST
     * means tryEmit never has to suspend and always buffers the newest value.
     */
    private val flow = MutableSharedFlow<List<Drama>>(
        replay = 1,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val dramaFlow: MutableSharedFlow<List<Drama>> get() = flow

    /**
     * While dramaConfig is still null, for example just after init and before Api.getDramaConfig
     * returns, these getters fall back to 3, 30 and 2.
     */
    val maxPages: Int get() = dramaConfig?.maxPages() ?: 3

    val cacheTtl: Long get() = dramaConfig?.cacheTtl() ?: 30

    val preloadCount: Int get() = dramaConfig?.preloadCount() ?: 2

    val channel: String get() = pkgConfig?.info()?.channel() ?: ""

    /**
     * Lists the page numbers from 1 up to maxPages, joined by commas: with maxPages 3 it gives
     * "1,2,3", and zero or a negative value gives just "1".
     */
    fun buildPageRange(): String {
        val maxPage = maxPages
        if (maxPage > 0) {
            return (0 until maxPage).joinToString(",") { (it + 1).toString() }
        } else {
            return "1"
        }
    }

    fun init() {
        // The drama config and coin refresh run on IO without being awaited, so the package config
        // load, the hot list load and Reporter setup start straight away, in parallel with them.
        scope.launch(Dispatchers.IO) {
            dramaConfig = Api.getDramaConfig()
            PayCoin.refresh()
        }
        loadPkgConfig()
        loadCsjSearchHot()
        Reporter.init(App.instance())
    }

    /**
     * Serves recommendations three at a time from the queue, refilling it with one SDK page of 30
     * only when it is empty. For example, ten refills of 30 items are enough for a hundred calls.
     */
    suspend fun getRecommend(): List<Drama> {
        // 1. 如果队列空 → 拉一次
        if (queue.isEmpty()) {
            queue.addAll(requestAllDrama2(pageIndex, 30))
            // The counter advances even when the fetch returned nothing, so the next refill asks
            // for the following page.
            pageIndex += 1
        }
        // 2. 取出前 3 个返回
        return buildList {
            // Returns fewer than three items, or none, when the queue holds fewer after a short or
            // failed fetch.
            repeat(3) {
                queue.removeFirstOrNull()?.let { add(it) }
            }
        }
    }

    suspend fun loadApiList(page: Int, size: Int): List<Drama> {
        // A null response from Api becomes an empty list, so callers never see null.
        return Api.getDramaList(page, size)?.map(DramaConverter::fromApi) ?: emptyList()
    }

    /**
     * Every outcome resumes the continuation with a list. SDK items are converted with
     * DramaConverter.fromDjx, and a null list, an SDK error or a missing service all give an empty
     * result.
     */
    suspend fun requestAllDrama2(page: Int, size: Int): List<Drama> =
        suspendCancellableCoroutine { cont ->
            val callback = object : IDJXService.IDJXDramaCallback {
                override fun onSuccess(
                    dramaDOs: List<DJXDrama>?,
                    extraMap: Map<String, Any>?
                ) {
                    Analytics.track("djx_load_suc", mapOf("api" to "requestAllDrama"))
                    cont.resumeSafely(dramaDOs?.map { DramaConverter.fromDjx(it) } ?: emptyList())
                }

                override fun onError(code: Int, msg: String?) {
                    Analytics.track("djx_load_fail", mapOf("code" to code, "msg" to msg, "api" to "requestAllDrama"))
                    cont.resumeSafely(emptyList())
                }
            }
            // Without an SDK service the callback would never fire, so the coroutine is resumed
            // here with an empty list and no request is sent.
            val service = DJXSdk.service() ?: run {
                cont.resumeSafely(emptyList())
                return@suspendCancellableCoroutine
            }
            service.requestAllDrama(page, size, false, callback)
        }

    suspend fun requestDramaByCategory2(
        category: String, page: Int, ids: List<Long> = emptyList()
    ): List<Drama> =
        suspendCancellableCoroutine { cont ->
            val callback = object : IDJXService.IDJXDramaCallback {
                override fun onSuccess(
                    dramaDOs: List<DJXDrama>?,
                    extraMap: Map<String?, Any?>
                ) {
                    Analytics.track("djx_load_suc", mapOf("api" to "requestDramaByCategory"))
                    // Drops dramas whose id is already in ids, so a category page can leave out
                    // entries the caller already shows.
                    val list = dramaDOs?.filter { it.id !in ids }?.map { DramaConverter.fromDjx(it) } ?: emptyList()
                    cont.resumeSafely(list)
                }

                override fun onError(code: Int, msg: String?) {
                    Analytics.track("djx_load_fail", mapOf("code" to code, "msg" to msg, "api" to "requestDramaByCategory"))
                    cont.resumeSafely(emptyList())
                }
            }
            val service = DJXSdk.service() ?: run {
                cont.resumeSafely(emptyList())
                return@suspendCancellableCoroutine
            }
            // The page size is fixed at 12 whatever the caller needs, and filtering can shrink the
            // result further.
            service.requestDramaByCategory(category, page, 12, callback)
        }

    suspend fun requestRecommendDramas(
        page: Int,
        size: Int
    ): List<Drama> = suspendCancellableCoroutine { cont ->

        val callback = object : IDJXService.IDJXDramaCallback {

            override fun onSuccess(
                dramaDOs: List<DJXDrama>?,
                extraMap: Map<String?, Any?>
            ) {
                AppLogger.log("Data", "csj requestAllDramaByRecommend ${dramaDOs?.size}")
                Analytics.track("djx_load_suc", mapOf("api" to "requestAllDramaByRecommend"))
                cont.resumeSafely(dramaDOs?.map { DramaConverter.fromDjx(it) } ?: emptyList())
            }

            override fun onError(code: Int, msg: String?) {
                Analytics.track("djx_load_fail", mapOf("code" to code, "msg" to msg, "api" to "requestAllDramaByRecommend"))
                cont.resumeSafely(emptyList())
            }
        }

        val service = DJXSdk.service()
            ?: run {
                cont.resumeSafely(emptyList())
                return@suspendCancellableCoroutine
            }

        service.requestAllDramaByRecommend(page, size, callback)
    }


    suspend fun requestCategoryList(): List<String> =
        suspendCancellableCoroutine { cont ->
            val callback = object : IDJXService.IDJXDramaCategoryCallback {
                override fun onSuccess(categories: MutableList<String>?) {
                    AppLogger.log("Data", "csj requestDramaCategoryList ${categories}")
                    Analytics.track("djx_load_suc", mapOf("api" to "requestDramaCategoryList"))
                    cont.resumeSafely(categories ?: emptyList())
                }

                override fun onError(code: Int, msg: String?) {
                    Log.e("Data", "csj requestDramaCategoryList $code $msg")
                    Analytics.track("djx_load_fail", mapOf("code" to code, "msg" to msg, "api" to "requestDramaCategoryList"))
                    cont.resumeSafely(emptyList())
                }
            }
            val service = DJXSdk.service() ?: run {
                cont.resumeSafely(emptyList())
                return@suspendCancellableCoroutine
            }
            service.requestDramaCategoryList(callback)
        }

    suspend fun searchDrama2(keyword: String, count: Int): List<Drama> =
        suspendCancellableCoroutine { cont ->
            val callback = object : IDJXService.IDJXDramaCallback {
                override fun onSuccess(
                    dramaDOs: List<DJXDrama>?,
                    extraMap: Map<String?, Any?>
                ) {
                    Analytics.track("djx_load_suc", mapOf("api" to "searchDrama"))
                    val list = dramaDOs?.map { DramaConverter.fromDjx(it) } ?: emptyList()
                    cont.resumeSafely(list)
                }

                override fun onError(code: Int, msg: String?) {
                    Analytics.track("djx_load_fail", mapOf("code" to code, "msg" to msg, "api" to "searchDrama"))
                    cont.resumeSafely(emptyList())
                }
            }

            val service = DJXSdk.service() ?: run {
                cont.resumeSafely(emptyList())
                return@suspendCancellableCoroutine
            }

            // The caller's count is passed on together with fixed values for the other SDK
            // parameters.
            service.searchDrama(keyword, true, count, 20, callback)
        }

    /**
     * Because favoriteIds is a set, adding an id twice or removing one that is absent changes
     * nothing. The set is not persisted, so it starts empty in every process.
     */
    fun setFavorite(id: Long, favorite: Boolean) {
        if (favorite) {
            favoriteIds.add(id)
        } else {
            favoriteIds.remove(id)
        }
    }

    val isPaid: Boolean get() = pkgConfig?.isPaid() ?: false

    fun isFavorite(id: Long): Boolean {
        return favoriteIds.contains(id)
    }

    val isSpecialChannel get() = pkgConfig?.pkgId() ?: BaseConfig.getPkgId() == "10002"
    /**
     * This is true only when the config has loaded and reviewMode() returns exactly 1.
     */
    val isReviewMode get() = dramaConfig?.reviewMode() == 1

    /**
     * Fetches the first SDK recommendation page of 20 and publishes it to dramaFlow for
     * collectors.
     */
    fun loadCsjSearchHot() {
        scope.launch(Dispatchers.IO) {
            val list = requestRecommendDramas(1, 20)
            // If the request fails, an empty list is still emitted, and collectors receive it as
            // the current value.
            flow.tryEmit(list)
        }
    }

    fun loadPkgConfig() {
        // This runs on the main dispatcher, and the package id is written to BaseConfig before the
        // event is posted, so listeners reacting to FlowEvents read the updated values.
        scope.launch {
            pkgConfig = PaySdk.fetchPkgConfig()
            BaseConfig.setPkgId(pkgConfig?.pkgId() ?: "")
            FlowBus.post(FlowEvents)
        }
    }
}
