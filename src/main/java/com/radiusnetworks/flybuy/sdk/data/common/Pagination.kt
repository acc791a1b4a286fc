/*
 * Copies the sites response's page counters into the SDK's own type.
 */
package com.radiusnetworks.flybuy.sdk.data.common

import com.radiusnetworks.flybuy.api.model.PagesModel

data class Pagination(
    val currentPage: Int,
    val totalPages: Int
)

fun PagesModel.toPagination(): Pagination = Pagination(currentPage, totalPages)
