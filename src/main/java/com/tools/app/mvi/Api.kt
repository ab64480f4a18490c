/*
 * Fetches the backend's config, drama lists, category labels and banners over OkHttp, with
 * AppInterceptor logging every call. Each call runs on the IO dispatcher and parses the JSON body
 * into the requested type with Gson. A failed status gives null. An unreachable server or
 * unparsable JSON also gives null, and those two are logged under the tag Api with the path.
 */
package com.tools.app.mvi

import com.google.gson.reflect.TypeToken
import com.tools.app.common.gson
import com.tools.app.utils.AppLogger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import network.AppInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request

/** The app's backend; each call gives null when the request or its answer fails. */
object Api {
    /** The backend's address: the setting api.base.url (a system property). */
    private val baseUrl = System.getProperty("api.base.url").orEmpty()

    private val client = OkHttpClient.Builder().addInterceptor(AppInterceptor()).build()

    /**
     * Because the function is inline and T is reified, the anonymous TypeToken captures the full
     * type, such as List<ApiDrama>, so Gson builds ApiDrama objects instead of maps.
     */
    private suspend inline fun <reified T> get(path: String): T? = withContext(Dispatchers.IO) {
        try {
            client.newCall(Request.Builder().url(baseUrl + path).build()).execute().use {
                if (it.isSuccessful) gson().fromJson<T>(it.body?.string(), object : TypeToken<T>() {}.type) else null
            }
        } catch (e: Exception) {
            AppLogger.log("Api", "$path: $e")
            null
        }
    }

    suspend fun getDramaConfig() = get<DramaConfig>("drama/config")

    suspend fun getDramaList(page: Int, size: Int) = get<List<ApiDrama>>("drama/list?page=$page&size=$size")

    /** The backend's drama list of that type, such as "search". */
    suspend fun searchList(type: String, page: Int, size: Int) = get<List<ApiDrama>>("drama/$type?page=$page&size=$size")

    suspend fun requestCategoryLabels() = get<List<Category>>("category/labels")

    suspend fun requestBanners() = get<List<Banner>>("banners")
}

/** A drama as the backend sends it. */
class ApiDrama(val id: Long, val name: String, val category: String?)

/**
 * Gson fills these private fields by name from the config JSON, for example maxPages 4 and
 * cacheTtl 60, and the getters hand them out unchanged.
 */
class DramaConfig(private val maxPages: Int, private val cacheTtl: Long, private val preloadCount: Int, private val reviewMode: Int) {
    fun maxPages() = maxPages

    fun cacheTtl() = cacheTtl

    fun preloadCount() = preloadCount

    /** 1: review mode. */
    fun reviewMode() = reviewMode
}
