/*
 * Logs each HTTP call under the tag AppInterceptor as its method, URL and status code, for example
 * a missing path with 404; a call whose proceed throws is not logged.
 */
package network

import com.tools.app.utils.AppLogger
import okhttp3.Interceptor
import okhttp3.Response

/** Passes each request on and logs its method, URL and response code. */
class AppInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return chain.proceed(request).also { AppLogger.log("AppInterceptor", "${request.method} ${request.url} ${it.code}") }
    }
}
