package com.radiusnetworks.flybuy.sdk.notify.room.database

import androidx.room.migration.AutoMigrationSpec

/** Version 4 to 5 needs nothing after its table rebuilds. */
class Migration4To5PostHook : AutoMigrationSpec
