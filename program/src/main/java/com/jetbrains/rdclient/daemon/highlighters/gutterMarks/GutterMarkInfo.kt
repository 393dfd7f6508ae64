/*
 * Immutable bundle of one gutter mark's backend data, read by the icon renderer.
 */
package com.jetbrains.rdclient.daemon.highlighters.gutterMarks

import javax.swing.Icon

data class GutterMarkInfo(val id : Long, val icon: Icon, val weight: GutterMarkWeight, val isNavigatable: Boolean, val tooltip: String?, val popupActions: List<String>?)
