/*
 * Resets this scheme's attributes from a key-name map by filling a temporary adapter, writing it
 * out with inherited entries, and reading the result back.
 */
@file:JvmName("RiderColorsSchemeAdapterKt")

package com.jetbrains.rdclient.colorSchemes

import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.colors.impl.AbstractColorsScheme
import com.intellij.openapi.editor.markup.TextAttributes

fun AbstractColorsScheme.resetTextAttributes(attributes: Map<String, TextAttributes>) {
    val adapter = RiderColorsSchemeAdapter(this.name)

    for ((key, value) in attributes) {
        adapter.setAttributes(TextAttributesKey.find(key), value)
    }

    val schemeElement = adapter.writeSchemeWithInherited()
    // Without an attributes child the function returns early and leaves this scheme unchanged.
    readAttributes(schemeElement.getChild("attributes") ?: return)
}
