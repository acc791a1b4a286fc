/*
 * Declares an empty interface, so implementers share a type but no members.
 */
package com.selnonex.olopay.data

interface ICvvTokenParams
