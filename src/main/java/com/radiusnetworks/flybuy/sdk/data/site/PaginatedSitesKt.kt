package com.radiusnetworks.flybuy.sdk.data.site

import com.radiusnetworks.flybuy.api.model.GetSitesResponse
import com.radiusnetworks.flybuy.sdk.data.common.toPagination
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig
import com.radiusnetworks.flybuy.sdk.data.pickup_config.toPickupConfigs
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

fun GetSitesResponse.toPaginatedSites(): PaginatedSites {
    // Null when the response includes no pickup configs; every site then gets an empty config.
    val pickupConfigModelsById: Map<Int, PickupConfig>? = included?.pickupConfigs?.toPickupConfigs()
    val domainSites = data?.map { siteModel ->
        val config: PickupConfig? = pickupConfigModelsById?.get(siteModel.pickupConfigId)
        Site(siteModel, config)
    } ?: listOf()
    return PaginatedSites(domainSites, pages.toPagination())
}
