/*
 * Declares the local and remote sources of sites and the two request builders the remote side
 * uses. Both builders call the same getSites endpoint. A text search fills the query and
 * partner-match arguments and leaves the three region arguments null. A region search does the
 * reverse and passes the circle's center and radius.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.api.network.FlyBuyApi
import com.radiusnetworks.flybuy.sdk.data.common.SdkError
import com.radiusnetworks.flybuy.sdk.data.location.CircularRegion
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

/** The local site cache. */
interface LocalSitesRepository {
    @Throws(InterruptedException::class)
    fun getAll(): List<Site>

    fun getAllLiveData(): LiveData<List<Site>>
}

/** Sites from the server, by query and page or within a circle. */
interface RemoteSitesRepository {
    /**
     * Both callback arguments are nullable, and the callback itself is optional.
     */
    fun fetch(
        query: String?,
        page: Int?,
        per: Int?,
        operationalStatus: String?,
        matchPartnerIdentifier: Boolean?,
        callback: ((PaginatedSites?, SdkError?) -> Unit)?
    )

    fun fetch(
        region: CircularRegion,
        page: Int?,
        per: Int?,
        operationalStatus: String?,
        callback: ((PaginatedSites?, SdkError?) -> Unit)?
    )
}

internal fun FlyBuyApi.sitesRequest(
    query: String?,
    page: Int?,
    per: Int?,
    operationalStatus: String?,
    matchPartnerIdentifier: Boolean?
) = getSites(query, page, per, operationalStatus, matchPartnerIdentifier, null, null, null)

/**
 * Query and partner matching are passed as null here, so only status and paging narrow the circle
 * search.
 */
internal fun FlyBuyApi.circularRegionRequest(region: CircularRegion, page: Int?, per: Int?, operationalStatus: String?) =
    getSites(null, page, per, operationalStatus, null, region.latitude, region.longitude, region.radius)
