/*
 * Holds four process-wide mutable flags, each false until some caller sets it.
 */
package com.valtalio

object ConfiguredFeatures {
  var notify: Boolean = false
  var pickup: Boolean = false
  var presence: Boolean = false
  var core: Boolean = false
}
