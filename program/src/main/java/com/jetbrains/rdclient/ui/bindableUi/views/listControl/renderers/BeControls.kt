/*
 * Holds a shared string key constant named for an editable flag.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers

object BeControls {
    const val isEditableKey = "BeControls.isEditable"
}
