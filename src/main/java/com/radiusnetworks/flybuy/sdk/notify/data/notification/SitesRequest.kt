package com.radiusnetworks.flybuy.sdk.notify.data.notification

import com.radiusnetworks.flybuy.api.model.GetNotifyNotificationsResponse
import com.radiusnetworks.flybuy.api.network.FlyBuyApi
import com.radiusnetworks.flybuy.api.network.common.ApiResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.notify.NotifyManager
import com.radiusnetworks.flybuy.sdk.notify.SitesResultCallback
import com.radiusnetworks.flybuy.sdk.notify.operation.refreshNotifications
import kotlinx.coroutines.runBlocking
import retrofit2.Call

/** Asks the server for the campaigns and sites within [radius] meters of the point. */
internal class SitesRequest(
    private val latitude: Double,
    private val longitude: Double,
    private val radius: Float,
) : (FlyBuyApi) -> Call<GetNotifyNotificationsResponse> {
    /**
     * Latitude and longitude go as given; radius is in meters.
     */
    override fun invoke(api: FlyBuyApi) = api.getNotifyNotifications(latitude, longitude, radius)
}

/** The response is used as it comes. */
internal object SitesResponseParser : (GetNotifyNotificationsResponse) -> GetNotifyNotificationsResponse {
    /**
     * Identity, so the response reaches the handler unchanged.
     */
    override fun invoke(response: GetNotifyNotificationsResponse) = response
}

/** Rebuilds the Notify tables from the response, then drops trigger times of campaigns gone. */
internal class SitesRequestHandler(
    private val repository: NotifyRemoteRepository,
) : (ApiResponse<GetNotifyNotificationsResponse>) -> Unit {
    /**
     * The caller waits until the tables are rebuilt and the notifications refreshed.
     */
    override fun invoke(response: ApiResponse<GetNotifyNotificationsResponse>) = runBlocking {
        // Order matters: the refresh must run after the save so it works on the new campaigns.
        NotifyResponseSaver(response, repository).save()
        NotifyManager.getInstance().notifyOperation.refreshNotifications()
    }
}

/** Hands the request's outcome (an error, or null) to the waiting sync. */
internal class SitesErrorCallback(
    private val callback: SitesResultCallback,
) : (GetNotifyNotificationsResponse?, SdkError?) -> Unit {
    /**
     * Only the error goes on, and null means success.
     */
    override fun invoke(response: GetNotifyNotificationsResponse?, error: SdkError?) = callback(error)
}
