package com.jetbrains.rdclient.ui.bindableUi.views.listControl

/**
 * Holds one cell's state flags; the tooltip is null unless given.
 */
data class RdCellSettings(
  val isEnabled: Boolean,
  val isSelected: Boolean,
  val hasFocus: Boolean,
  val isEditor: Boolean,
  val tooltip: String? = null)
