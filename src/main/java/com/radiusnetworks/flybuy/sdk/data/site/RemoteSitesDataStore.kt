/*
 * Fetches sites from the API either by text query or by circular region. Both paths pass through
 * executeApi, which converts the response to PaginatedSites and hands the result or error to the
 * optional callback. Only query fetches write to the local site cache: on success they insert the
 * sites, clearing the table first when the page is the first. Region fetches leave the cache
 * untouched through an empty response handler.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import android.content.Context
import com.radiusnetworks.flybuy.api.network.common.ApiSuccessResponse
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.common.executeApi
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase

internal class RemoteSitesDataStore(private val applicationContext: Context) : RemoteSitesRepository {
    override fun fetch(
        query: String?,
        page: Int?,
        per: Int?,
        operationalStatus: String?,
        matchPartnerIdentifier: Boolean?,
        callback: ((PaginatedSites?, SdkError?) -> Unit)?
    ) {
        executeApi(
            applicationContext,
            { sitesRequest(query, page, per, operationalStatus, matchPartnerIdentifier) },
            { it.toPaginatedSites() },
            { response ->
                if (response is ApiSuccessResponse) {
                    val db = AppDatabase.getInstance(applicationContext)
                    // The first page starts a new result set, so the cached sites are replaced
                    if (response.body.pagination.currentPage == 1) { db.siteDao().deleteAll() }
                    // Because this insert runs after the optional clear, later pages add to the
                    // first: pages 1 and 2 of 20 distinct sites each leave 40 cached sites.
                    db.siteDao().insertAll(*response.body.sites.toTypedArray())
                }
            },
            callback
        )
    }

    override fun fetch(
        region: CircularRegion,
        page: Int?,
        per: Int?,
        operationalStatus: String?,
        callback: ((PaginatedSites?, SdkError?) -> Unit)?
    ) {
        executeApi(
            applicationContext,
            { circularRegionRequest(region, page, per, operationalStatus) },
            { it.toPaginatedSites() },
            { },
            callback
        )
    }
}
