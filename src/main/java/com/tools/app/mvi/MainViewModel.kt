/*
 * Holds the drama screen's state in one StateFlow and fills it from several sources: banners from
 * a remote JSON config plus an API list, paged recommendations, hot searches, categories, and
 * history and favorites streamed from the local database. Each loader runs in viewModelScope and
 * merges its result with update and copy, so loaders running at the same time each change only
 * their own fields. Data.isReviewMode decides whether the Api-backed sources are queried at all.
 * Callers start with loadInitialData, then drive paging and refresh through loadHomeData.
 */
package com.tools.app.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bytedance.sdk.djx.DJXSdk
import com.tools.app.common.ParameterizedTypeImpl
import com.tools.app.common.gson
import com.tools.app.common.resumeSafely
import com.tools.app.db.AppDatabase
import com.tools.app.db.DramaConverter
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import network.AppInterceptor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.TlsVersion
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

class MainViewModel : ViewModel() {

    /**
     * Built lazily on the first fetchConfig call; the specs permit the listed TLS versions and
     * also plain HTTP, and every request passes through AppInterceptor.
     */
    private val okHttpClient by lazy {
        val old = ConnectionSpec.Builder(ConnectionSpec.COMPATIBLE_TLS)
            .tlsVersions(TlsVersion.TLS_1_2, TlsVersion.TLS_1_1, TlsVersion.TLS_1_0)
            .allEnabledCipherSuites()
            .build()
        val plain = ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build()
        OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(AppInterceptor())
            .connectionSpecs(listOf(old, plain))
            .build()
    }
    private val mutableState = MutableStateFlow(DramaState())
    val state: StateFlow<DramaState> = mutableState.asStateFlow()
    /**
     * One-based page of the last loadHomeData request; a refresh resets it to 1 and every other
     * call advances it first.
     */
    private var page = 1
    private val pageSize = 12

    /**
     * 获取轮播图
     */
    private suspend fun fetchConfig(): List<Banner> = suspendCancellableCoroutine { cont ->
        okHttpClient.newCall(
            Request.Builder().url("https://config-host.example/config/app/config.json").get()
                .build()
        )
            .enqueue(object : Callback {
                // Network failure yields no config banners rather than an error, so loadBanners
                // still shows its other banners.
                override fun onFailure(call: Call, e: IOException) {
                    cont.resumeSafely(emptyList())
                }

                override fun onResponse(call: Call, response: Response) {
                    val template = if (response.isSuccessful) {
                        try {
                            response.body?.string()
                        } catch (_: Exception) {
                            null
                        } ?: ""
                    } else {
                        // A failed response is closed here and leaves an empty template, which
                        // makes JSONObject throw below and so resumes with an empty list.
                        response.close()
                        ""
                    }
                    try {
                        val json = JSONObject(template)
                        val allList = mutableListOf<Banner>()

                        // Config banners are kept only when DJXSdk reports a successful start;
                        // otherwise the parsed JSON is ignored and the list stays empty.
                        if (DJXSdk.isStartSuccess()) {
                            val listStr = json.optJSONArray("banner")?.toString()
                            val list = gson().fromJson<List<Banner>>(
                                listStr,
                                ParameterizedTypeImpl(
                                    Banner::class.java,
                                )
                            )
                            allList.addAll(list ?: emptyList())
                        }
                        cont.resumeSafely(allList)
                    } catch (_: Throwable) {
                        cont.resumeSafely(emptyList())
                    }
                }
            })
    }

    /**
     * 流行搜索
     */
    private fun loadHotSearch() {
        // Outside review mode this returns at once and hotSearch keeps whatever value it already
        // had.
        if (!Data.isReviewMode) return
        viewModelScope.launch {
            val hot = Api.searchList("search", 1, 30)?.map {
                DramaConverter.fromApi(it)
            } ?: emptyList()
            mutableState.update { dramaState ->
                dramaState.copy(
                    hotSearch = hot,
                )
            }
        }

    }

    fun loadInitialData() {
        changeRecommend()
        viewModelScope.launch {
            // Each call starts two more collectors that keep running until the ViewModel's scope
            // is cancelled, pushing every database change into the state.
            AppDatabase.instance.database().dramaDao().historyFlow().collect { history ->
                mutableState.update { dramaState ->
                    dramaState.copy(
                        history = history,
                    )
                }
            }
        }
        viewModelScope.launch {
            AppDatabase.instance.database().dramaDao().favoriteFlow().collect { favorites ->
                mutableState.update { dramaState ->
                    dramaState.copy(
                        favorites = favorites,
                    )
                }
            }
        }
    }

    suspend fun loadCategories(): List<Category> {
        val categories = mutableListOf<Category>()
        val types = Data.requestCategoryList()
        //审核模式用自己的标签
        if (types.isEmpty()) {
            // With no category names from Data, review mode falls back to the Api's labels, and
            // otherwise no categories are shown.
            return if (Data.isReviewMode) {
                Api.requestCategoryLabels() ?: emptyList()
            } else {
                emptyList()
            }
        }
        types.forEach { categories.add(Category.fromName(it)) }
        //用csj的标签匹配起来
        Data.requestAllDrama2(1,300).forEach { drama ->
            val index = categories.indexOf(Category.fromName(drama.type ?: ""))
            // A drama whose type matches no category gets index -1, so getOrNull returns null and
            // the drama goes into a throwaway list and is dropped.
            val dramas = categories.getOrNull(index)?.dramas ?: mutableListOf()
            // For example, if five dramas share one type, only the first three in request order
            // are kept.
            if (dramas.size < 3) {//每个标签只显示3个
                dramas.add(drama)
            }
        }
        return categories
    }

    fun loadHomeData(isRefresh: Boolean) {
        if (isRefresh) {
            loadBanners()
            loadHotSearch()
        }
        viewModelScope.launch {
            page = if (isRefresh) 1 else page + 1
            // Both sources are requested at the same time and awaited together, so the page takes
            // as long as the slower request.
            val csjDeferred = async { Data.requestRecommendDramas(page, pageSize) }
            val adDeferred = async {
                if (!Data.isReviewMode) return@async emptyList()
                Data.loadApiList(page, pageSize)
            }
            val csjList = csjDeferred.await()
            val adList = adDeferred.await()
            // The dramas field is replaced by this page's items only; when the API list is
            // non-empty, the two lists are merged and shuffled, for example 12 plus 12 gives 24
            // items in random order.
            mutableState.update { state ->
                state.copy(
                    page = page,
                    dramas = if (adList.isEmpty()) csjList else (csjList + adList).shuffled()
                )
            }
        }
    }

    /**
     * 加载轮播图
     */
    private fun loadBanners() {
        viewModelScope.launch {
            val adDeferred = async {
                if (!Data.isReviewMode) return@async emptyList()
                Api.requestBanners() ?: emptyList()
            }

            val configDeferred = async {
                fetchConfig()
            }

            val allList = mutableListOf<Banner>()
            // The fallback banner always comes first, then API banners, then config banners; with
            // 2 and 3 of those, the state holds 6 banners in that order.
            allList.add(Banner.fallback())
            allList.addAll(adDeferred.await())
            allList.addAll(configDeferred.await())
            mutableState.update { state ->
                state.copy(
                    banners = allList,
                )
            }
        }
    }

    fun changeRecommend(delayMillis: Long = 0L) {
        viewModelScope.launch {
            // Lets a caller postpone the swap; zero or a negative value updates right away.
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            mutableState.update { state ->
                state.copy(
                    recommend = Data.getRecommend()
                )
            }
        }
    }


}
