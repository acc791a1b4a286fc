/*
 * Reads and writes cached sites; SiteDaoImpl implements it over raw SQL.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.dao

import com.radiusnetworks.flybuy.sdk.notify.room.domain.Site

interface SiteDao {
    fun deleteAll()
    fun insert(vararg sites: Site)
    fun findSitesByBeaconMinor(beaconMinor: Int): List<Site>
    fun getSiteById(siteId: Int): Site?
}
