/*
 * Captures the live template's current state as a snapshot model for the backend: the editor's
 * text control id, caret offset, the current variable number, and each variable rebuilt with its
 * present text and range. Everything is read from the editor's template state at build time, which
 * must exist, as must a text control id; otherwise the non-null assertions throw. Variable flags,
 * macro, lookup items and focus behaviour are copied unchanged from the given models.
 */
package com.jetbrains.rdclient.template

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rider.model.LiveTemplateSnapshotModel
import com.jetbrains.rider.model.LiveTemplateVariableModel
import com.jetbrains.rider.model.LiveTemplateVariableRangeModel

class FrontendLiveTemplateSnapshotBuilder (
    val editor: Editor,
    val variables: List<LiveTemplateVariableModel>
) {
    fun build(): LiveTemplateSnapshotModel {
        val textControlId = editor.getTextControlId()!!
        val offset = editor.caretModel.offset
        // Keeps the order of the given variables list.
        val vars = variables.map { buildVariable(it) }.toList()
        val currentVariableNumber = getTemplateState().currentVariableNumber
        return LiveTemplateSnapshotModel(
            textControlId,
            offset,
            vars,
            currentVariableNumber
        )
    }

    private fun buildVariable(variable: LiveTemplateVariableModel): LiveTemplateVariableModel {
        val name = variable.name
        val variableValue = getTemplateState().getVariableValue(variable.name)
        // A variable without a value yet is sent as empty text.
        val value = variableValue?.text ?: ""
        val stopAt = variable.isStopAt
        val skipOnStart = variable.isSkipOnStart
        // Each variable is given its own range as its only range, and that range must exist.
        val ranges = listOf(toRd(getTemplateState().getVariableRange(name)!!))
        return LiveTemplateVariableModel(
            name,
            value,
            stopAt,
            skipOnStart,
            ranges,
            variable.macro,
            variable.lookupItems,
            variable.focusBehaviour
        )
    }

    /**
     * Looked up on each call, so every read reflects the state at that moment.
     */
    private fun getTemplateState() = TemplateManagerImpl.getTemplateState(editor)!!

    /**
     * Copies the start and end offsets unchanged.
     */
    private fun toRd(range: TextRange) = LiveTemplateVariableRangeModel(
        range.startOffset,
        range.endOffset
    )
}
