package com.selnonex.olopay.data

import com.selnonex.olopay.googlepay.Config

/**
 * The parameters used for the OloPay initialization.
 * @property environment the environment to use (production or test)
 * @property freshSetup whether to perform a fresh setup.
 * @property googlePayConfig the data to setup Google Pay, or null.
 */
data class SetupParameters @JvmOverloads constructor(
    val environment: OloPayEnvironment = OloPayEnvironment.Production,
    val freshSetup: Boolean = false,
    val googlePayConfig: Config? = null
)
