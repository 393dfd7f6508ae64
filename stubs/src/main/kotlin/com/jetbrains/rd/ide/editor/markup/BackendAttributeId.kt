// Stand-in for the platform layer's mark on highlighters the backend made (property form; the
// function forms are in BackendAttributeIdAccessors.kt so their JVM names don't clash).
package com.jetbrains.rd.ide.editor.markup

import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.util.Key

internal val BACKEND_ATTRIBUTE_ID_KEY = Key<String>("BackendAttributeId")

/** The attribute id the backend registered the highlighter with; null for the host's own. */
val RangeHighlighter.backendAttributeId: String? get() = getUserData(BACKEND_ATTRIBUTE_ID_KEY)
