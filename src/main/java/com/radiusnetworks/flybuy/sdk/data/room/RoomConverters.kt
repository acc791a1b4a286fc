/*
 * Converts the core database's UUID, Instant, InputType and PickupConfig values to and from text.
 * Null UUIDs and instants pass straight through as null. OrderDao_Impl uses the Instant and
 * InputType writers when binding rows.
 */
package com.radiusnetworks.flybuy.sdk.data.room

import com.google.gson.Gson
import com.radiusnetworks.flybuy.sdk.data.common.InputType
import com.radiusnetworks.flybuy.sdk.data.pickup_config.PickupConfig
import java.time.Instant
import java.util.UUID

/** Text forms of the core database's non-SQL column types. */
class RoomConverters {
    private val gson = Gson()

    fun uuidToString(uuid: UUID?): String? = uuid?.toString()

    fun toUuid(value: String?): UUID? = value?.let { UUID.fromString(it) }

    fun instantToString(instant: Instant?): String? = instant?.toString()

    fun toInstant(value: String?): Instant? = value?.let { Instant.parse(it) }

    fun inputTypeToString(inputType: InputType): String = inputType.name

    /**
     * A stored name that matches no constant reads back as ALPHANUMERIC rather than throwing.
     */
    fun toInputType(value: String): InputType = InputType.from(value)

    fun pickupConfigToString(pickupConfig: PickupConfig): String = gson.toJson(pickupConfig)

    fun toPickupConfig(value: String): PickupConfig = gson.fromJson(value, PickupConfig::class.java)
}
