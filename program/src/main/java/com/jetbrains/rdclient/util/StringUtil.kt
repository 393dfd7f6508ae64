/*
 * Counts how many leading or trailing characters two sequences share, comparing one char at a time
 * until the first mismatch.
 */
package com.jetbrains.rdclient.util

import kotlin.math.min

/**
 * Returns length of common prefix
 */
fun getCommonPrefixLength(o1: CharSequence, o2: CharSequence): Int {
  var idx = 0
  for (i in 0 until min(o1.length, o2.length)) {
    if (o1[i] != o2[i])
      break
    idx++
  }
  return idx
}

fun getCommonSuffixLength(o1: CharSequence, o2: CharSequence): Int = getCommonSuffixLength(o1, o2, 0)

fun getCommonSuffixLength(o1: CharSequence, o2: CharSequence, startShift: Int): Int {
  var idx = 0
  // startShift lowers the cap to the shorter length minus startShift, so "abcX" vs "zbcX" gives 3
  // at shift 0 but 2 at shift 2.
  for (i in 0 until min(o1.length, o2.length)-startShift) {
    if (o1[o1.length - i - 1] != o2[o2.length - i - 1])
      break;
    idx++
  }
  return idx
}
