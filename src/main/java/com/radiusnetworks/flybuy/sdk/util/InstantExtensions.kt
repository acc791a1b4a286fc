package com.radiusnetworks.flybuy.sdk.util

import java.time.Clock
import java.time.Instant
import java.time.LocalDate

/** Whether this instant falls on the current day in the clock's time zone. */
fun Instant.isToday(clock: Clock): Boolean = atZone(clock.zone).toLocalDate() == LocalDate.now(clock)
