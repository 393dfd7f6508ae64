// Stand-in for the platform layer's mark on highlighters the backend made (function forms).
package com.jetbrains.rd.ide.editor.markup

import com.intellij.openapi.editor.markup.RangeHighlighter

fun RangeHighlighter.getBackendAttributeId(): String? = backendAttributeId

fun RangeHighlighter.setBackendAttributeId(attributeId: String?) = putUserData(BACKEND_ATTRIBUTE_ID_KEY, attributeId)
