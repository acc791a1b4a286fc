package com.radiusnetworks.flybuy.sdk.data.pickup_config

import com.google.gson.annotations.SerializedName
import com.radiusnetworks.flybuy.api.model.PickupConfigModel

/** A site's pickup settings: the order states it shows, in order, with their texts. */
data class PickupConfig(
    @SerializedName("order_progress_states")
    val orderProgressStates: List<OrderProgressState> = emptyList()
)

/**
 * state is the order state's key; its localized text may be null.
 */
data class OrderProgressState(
    val state: String,
    @SerializedName("state_localized_string")
    val stateLocalizedString: String? = null
)

/**
 * Keyed by pickup config id, and the last entry wins on a duplicate id. A null state list becomes
 * empty.
 */
fun List<PickupConfigModel>.toPickupConfigs(): Map<Int, PickupConfig> =
    associate { it.id to PickupConfig(it.orderProgressStates ?: emptyList()) }
