/*
 * Describes a CVV update token by its id and environment.
 */
package com.selnonex.olopay.data

interface ICvvUpdateToken {
    val id: String
    val environment: OloPayEnvironment
}
