/*
 * Serves cached sites from the Room database, either as a list loaded by blocking the caller or as
 * the site DAO's LiveData.
 */
package com.radiusnetworks.flybuy.sdk.data.site

import androidx.lifecycle.LiveData
import com.radiusnetworks.flybuy.sdk.data.room.database.AppDatabase
import com.radiusnetworks.flybuy.sdk.data.room.domain.Site
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

internal class LocalSitesDataStore(private val db: AppDatabase) : LocalSitesRepository {

    // Reads the sites on the IO dispatcher and blocks until they are loaded
    @Throws(InterruptedException::class)
    override fun getAll(): List<Site> {
        // The launched coroutine writes this variable, and join() makes that write finish before
        // it is read below.
        var sites: List<Site>? = null
        runBlocking {
            CoroutineScope(Dispatchers.IO).launch {
                sites = db.siteDao().all()
            }.join()
        }
        // An empty list stands in when nothing was assigned, so callers never receive null.
        return sites ?: listOf()
    }

    override fun getAllLiveData(): LiveData<List<Site>> {
        return db.siteDao().allLiveData()
    }
}
