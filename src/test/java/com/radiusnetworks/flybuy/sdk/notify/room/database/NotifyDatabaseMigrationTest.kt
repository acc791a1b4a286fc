/*
 * Hand-builds a Notify database file with the schema version 3 tables and a few rows using plain
 * SQLite, then opens it through NotifyDatabase so that Room migrates it, and checks the migrated
 * data. The checks cover targeting types turned into region types, a beacon major copied from the
 * campaign's area of interest, one notification row per campaign or campaign-site pair, and the
 * trigger and site rows carried over unchanged. resetNotifyDatabase closes and forgets the
 * singleton; it runs after each test here and from startNotify.
 */
package com.radiusnetworks.flybuy.sdk.notify.room.database

import android.database.sqlite.SQLiteDatabase
import org.robolectric.RuntimeEnvironment
import com.radiusnetworks.flybuy.api.model.NotifyCampaignRegionType
import com.radiusnetworks.flybuy.sdk.notify.room.dao.EventDaoImpl
import com.radiusnetworks.flybuy.sdk.notify.room.domain.Notification
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotifyDatabaseMigrationTest {
    /**
     * Without this, the next test's getInstance would return a database that is still open on this
     * test's file.
     */
    @After
    fun closeDatabase() = resetNotifyDatabase()

    @Test
    fun version3FileIsCarriedToVersion5() {
        val context = RuntimeEnvironment.getApplication()
        // The databases directory may not exist yet in a fresh Robolectric app, so it is created
        // first.
        val file = context.getDatabasePath(NotifyDatabase.DATABASE_NAME).apply { parentFile!!.mkdirs() }
        // The campaign content is stored as JSON text, and after the migration it is read back as
        // a parsed object.
        val content = """{"notification":{"title":"T","body":"B"},"deepLinkUrl":null,"metadata":null}"""
        SQLiteDatabase.openOrCreateDatabase(file, null).apply {
            execSQL("CREATE TABLE campaigns (id INTEGER NOT NULL, startDay TEXT NOT NULL, endDay TEXT NOT NULL, repeatability TEXT NOT NULL, geofenceRadiusMeters INTEGER, content TEXT NOT NULL, deferOnPickup INTEGER NOT NULL, isDeferred INTEGER NOT NULL, targetingType TEXT NOT NULL, interestAreaId INTEGER, PRIMARY KEY(id))")
            execSQL("CREATE TABLE sites (id INTEGER NOT NULL, distanceMeters REAL NOT NULL, latitude TEXT NOT NULL, longitude TEXT NOT NULL, beaconMinor INTEGER NOT NULL, PRIMARY KEY(id))")
            execSQL("CREATE TABLE areas_of_interest (id INTEGER NOT NULL, beaconMajor INTEGER NOT NULL, PRIMARY KEY(id))")
            execSQL("CREATE TABLE trigger_events (id INTEGER NOT NULL, lastTriggeredAt TEXT NOT NULL, PRIMARY KEY(id))")
            execSQL("CREATE TABLE events (guid TEXT NOT NULL, name TEXT NOT NULL, occurredAt TEXT NOT NULL, campaignId INTEGER NOT NULL, params TEXT NOT NULL, PRIMARY KEY(guid))")
            // Placeholders are the id, the content, the targeting type and the area of interest
            // id; the other columns are the same for both campaigns.
            val campaign = "INSERT INTO campaigns VALUES (?, '2026-01-01', '2026-12-31', 'daily', 100, ?, 0, 0, ?, ?)"
            execSQL(campaign, arrayOf<Any?>(1, content, "geofence_site", null))
            execSQL(campaign, arrayOf<Any?>(2, content, "beacon_site", 9))
            execSQL("INSERT INTO areas_of_interest VALUES (9, 77)")
            execSQL("INSERT INTO sites VALUES (10, 5.0, '40.0', '-75.0', 3), (11, 9.0, '40.1', '-75.1', 4)")
            execSQL("INSERT INTO trigger_events VALUES (2, '2026-03-01T10:00:00Z')")
            // Setting the SQLite user_version is what makes Room treat the file as version 3 and
            // run the migrations from there.
            version = 3
            close()
        }

        // The first getInstance opens the file and runs the migrations.
        val db = NotifyDatabase.getInstance(context)

        val campaigns = db.getCampaignDao().retrieveAll().associateBy { it.id }
        assertEquals(NotifyCampaignRegionType.geofence, campaigns[1]!!.regionType)
        assertEquals(NotifyCampaignRegionType.beacon, campaigns[2]!!.regionType)
        // Campaign 2 points at area 9, whose beaconMajor is 77.
        assertEquals(77, campaigns[2]!!.beaconMajor)
        // Campaign 1 has no area of interest, so it has no major.
        assertNull(campaigns[1]!!.beaconMajor)
        assertEquals("T", campaigns[1]!!.content.notification.title)
        // One row for the beacon campaign, then one per site of the geofence campaign.
        assertEquals(
            listOf(Notification(1, 2, null), Notification(2, 1, 10), Notification(3, 1, 11)),
            (db.getEventDao() as EventDaoImpl).getAllNotifications()
        )
        assertEquals("2026-03-01T10:00:00Z", db.getTriggerEventDao().findByCampaignId(2).single().lastTriggeredAt)
        // Site 11 has beaconMinor 4, so the lookup by minor finds only it.
        assertEquals(11, db.getSiteDao().findSitesByBeaconMinor(4).single().id)
    }
}

/** Closes and forgets the database singleton, whose file belongs to the test that opened it. */
internal fun resetNotifyDatabase() {
    // The companion's backing field is a static field on the outer class, so it is looked up on
    // declaringClass.
    val field = NotifyDatabase.Companion::class.java.declaringClass.getDeclaredField("instance")
    field.isAccessible = true
    (field.get(null) as NotifyDatabase?)?.close()
    field.set(null, null)
}
