/*
 * Reads and writes cached campaigns; CampaignDaoImpl implements it over raw SQL.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Campaign

interface CampaignDao {
    fun retrieveAll(): List<Campaign>
    fun deleteAll()
    fun insert(vararg campaigns: Campaign)
    fun findById(campaignId: Int): Campaign?
}
