/*
 * Lists the two environments, Production and Test, used at initialization.
 */
package com.selnonex.olopay.data

enum class OloPayEnvironment {
    Production,
    Test
}
