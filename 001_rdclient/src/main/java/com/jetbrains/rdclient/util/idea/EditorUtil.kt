package com.jetbrains.rdclient.util.idea

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorKind
import com.jetbrains.rd.platform.util.idea.toEditorKind as newToEditorKind
import com.jetbrains.rd.platform.util.idea.toRdTextControlLocation as newToRdTextControlLocation
import com.jetbrains.rider.model.TextControlLocation

/**
 * True only with two or more carets.
 */
@Suppress("NOTHING_TO_INLINE")
fun Editor.hasMultipleEditPoints(): Boolean = this.caretModel.allCarets.count() > 1


/**
 * Kept as a delegate so old callers still compile; prefer the rd-platform version.
 */
@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("newToRdTextControlLocation()", "com.jetbrains.rd.platform.util.idea.toRdTextControlLocation"))
fun EditorKind.toRdTextControlLocation() = this.newToRdTextControlLocation()

@Deprecated(message = "This API was moved to rd-platform", replaceWith = ReplaceWith("newToEditorKind()", "com.jetbrains.rd.platform.util.idea.toEditorKind"))
fun TextControlLocation.toEditorKind() = this.newToEditorKind()
