/*
 * Converts an API sites response into domain Site objects together with their pagination. Each
 * site gets the included pickup config whose id matches its pickupConfigId.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import com.radiusnetworks.flybuy.api.model.GetSitesResponse
import com.radiusnetworks.flybuy.sdk.data.common.Pagination
import com.radiusnetworks.flybuy.sdk.data.common.toPagination
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig
import com.radiusnetworks.flybuy.sdk.data.pickup_config.toPickupConfigs
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

data class PaginatedSites(
    val sites: List<Site>,
    val pagination: Pagination
)

fun GetSitesResponse.toPaginatedSites(): PaginatedSites {
    // Null when the response includes no pickup configs; every site then gets an empty config.
    val pickupConfigsById: Map<Int, PickupConfig>? = included?.pickupConfigs?.toPickupConfigs()
    /**
     * A null data list yields no sites. A site whose pickupConfigId is not among the included
     * configs gets null passed to Site, for example id 7 when only configs 3 and 5 are included.
     */
    val domainSites = data?.map { siteModel ->
        Site(siteModel, pickupConfigsById?.get(siteModel.pickupConfigId))
    } ?: listOf()
    return PaginatedSites(domainSites, pages.toPagination())
}
