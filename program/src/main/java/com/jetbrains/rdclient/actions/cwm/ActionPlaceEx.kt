/*
 * Empty action places normalize to "unknown"; the check throws IllegalArgumentException for an
 * empty place.
 */
package com.jetbrains.rdclient.actions.cwm

fun normalizeActionPlace(place: String) =  place.ifEmpty { "unknown" }

fun assertNormalizedActionPlace(place: String) = require(place.isNotEmpty()) {
  "Action place must be normalized"
}
