package com.radiusnetworks.flybuy.sdk.notify.room.domain

import java.time.Clock
import java.time.LocalDate

/** A campaign is valid from its start day through its end day, both included, by [clock]. */
internal object CampaignEligibility {
    fun isValid(campaign: Campaign, clock: Clock): Boolean {
        val today = LocalDate.now(clock)
        // Both ends are included, and parse throws if either day is not yyyy-MM-dd.
        return !today.isBefore(LocalDate.parse(campaign.startDay)) &&
            !today.isAfter(LocalDate.parse(campaign.endDay))
    }
}
