package com.radiusnetworks.flybuy.sdk.data.room.dao

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site

/** The local site cache; SiteDao_Impl implements it. */
interface SiteDao {
    fun all(): List<Site>

    fun allLiveData(): LiveData<List<Site>>

    fun deleteAll()

    /**
     * A site whose id is already stored replaces the stored row.
     */
    fun insertAll(vararg sites: Site)
}
