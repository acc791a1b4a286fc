package com.radiusnetworks.flybuy.api.network

import android.content.Context
import com.radiusnetworks.flybuy.api.model.GetNotifyNotificationsResponse
import com.radiusnetworks.flybuy.api.model.GetOrdersResponse
import com.radiusnetworks.flybuy.api.model.GetSitesResponse
import com.radiusnetworks.flybuy.api.model.NotifyEventData
import com.radiusnetworks.flybuy.sdk.data.app.SdkConfig
import com.radiusnetworks.flybuy.sdk.exceptions.FlyBuyInitializationException
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/** The SDK's server API. Requests are written against it as `FlyBuyApi.() -> Call<T>` lambdas. */
interface FlyBuyApi {
    /**
     * Paths are relative, so they resolve under the base URL's own path.
     */
    @GET("sdk_config")
    fun getSdkConfig(): Call<SdkConfig>

    @GET("orders/open")
    fun getOpenOrders(): Call<GetOrdersResponse>

    /** Sites by query and page; latitude, longitude and radius (meters) restrict them to a circle. */
    @GET("sites")
    fun getSites(
        @Query("query") query: String?,
        @Query("page") page: Int?,
        @Query("per") per: Int?,
        @Query("operational_status") operationalStatus: String?,
        @Query("match_partner_identifier") matchPartnerIdentifier: Boolean?,
        @Query("latitude") latitude: Double?,
        @Query("longitude") longitude: Double?,
        @Query("radius") radius: Float?
    ): Call<GetSitesResponse>

    /** Notify campaigns, and the sites they cover within radius meters of the point. */
    @GET("notify/notifications")
    fun getNotifyNotifications(
        @Query("latitude") latitude: Double,
        @Query("longitude") longitude: Double,
        @Query("radius") radius: Float
    ): Call<GetNotifyNotificationsResponse>

    /** Uploads Notify analytics events. */
    @POST("notify/events")
    fun postNotifyEvents(@Body data: NotifyEventData): Call<Unit>

    companion object {
        // FlyBuyCore.configure writes these keys, and getInstance reads them.
        internal const val PREFS = "flybuy_core"
        internal const val KEY_BASE_URL = "api_base_url"
        internal const val KEY_APP_TOKEN = "app_token"

        // The last API built, with the URL and token it was built for. A change to either stored
        // value builds a new one.
        private var cached: Triple<String, String, FlyBuyApi>? = null

        /**
         * The API at the base URL and app token that FlyBuyCore.configure stored for this app, so
         * work started in a fresh process (a worker) reaches the same server.
         */
        @Synchronized
        fun getInstance(context: Context): FlyBuyApi {
            // Preferences are read on every call, so a later configure takes effect on the next
            // request.
            val prefs = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val baseUrl = prefs.getString(KEY_BASE_URL, null)
                ?: throw FlyBuyInitializationException("FlyBuyApi", "FlyBuyCore.configure")
            // A missing token is sent as empty instead of failing.
            val token = prefs.getString(KEY_APP_TOKEN, "") ?: ""
            cached?.let { (url, cachedToken, api) -> if (url == baseUrl && cachedToken == token) return api }
            // Every request carries the token this client was built with.
            val client = OkHttpClient.Builder().addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder().header("Authorization", "Token token=$token").build())
            }.build()
            val api = Retrofit.Builder()
                .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FlyBuyApi::class.java)
            cached = Triple(baseUrl, token, api)
            return api
        }
    }
}
