package http

import android.app.Application
import com.welvobex.manypaper.login.UserManager
import okhttp3.OkHttpClient
import rxhttp.wrapper.param.RxHttp
import utils.SystemInfoUtils

object RxHttpManager {
    /**
     * Every request carries the stored login token; both domains point at the manifest's BASE_URL.
     */
    @JvmStatic
    fun init(app: Application) {
        val client = OkHttpClient.Builder()
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("token", UserManager.getToken()).build())
            }
            .build()
        val baseUrl = SystemInfoUtils.getAppSource(app, "BASE_URL") ?: ""
        RxHttp.init(client, baseUrl, baseUrl)
    }
}
