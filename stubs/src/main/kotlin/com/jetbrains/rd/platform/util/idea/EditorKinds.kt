// Stand-in for the platform layer's editor kind conversions: members the project calls.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.editor.EditorKind
import com.jetbrains.rider.model.TextControlLocation

fun EditorKind.toRdTextControlLocation(): TextControlLocation = TextControlLocation.valueOf(name)

fun TextControlLocation.toEditorKind(): EditorKind = EditorKind.valueOf(name)
