/*
 * Declares a host exposing a viewable map of open editors keyed by text control id, plus
 * operations that bind editors.
 */
package com.jetbrains.rdclient.editors

import com.intellij.openapi.editor.Editor
import com.jetbrains.rd.util.reactive.IViewableMap
import com.jetbrains.rider.model.EditableEntityId
import com.jetbrains.rider.model.TextControlId

interface ITextControlHost {
  val openedEditors: IViewableMap<TextControlId, Editor>
  fun ensureEditorIsBound(editor: Editor, editableEntityId: EditableEntityId)
  fun bindEditor(editor: Editor)
}
