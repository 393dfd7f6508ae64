/*
 * Supplies the value and completion choices of one live template variable whose behaviour is
 * described by a macro model. Each result call reads the variable's current text from the editor's
 * template state and keeps it once the user has edited it; until then it takes the value of the
 * variable named by the macro's first argument, found through the shared macroExpressions map. The
 * chosen text then goes through this macro's text transformation, and completion macros schedule a
 * completion popup. Lookup items come from the given array or, when several are not known, from
 * the backend logic.
 */
package com.jetbrains.rdclient.template

import com.intellij.codeInsight.AutoPopupController
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.rdclient.actions.base.asyncActions
import com.jetbrains.rdclient.util.ReentrancyGuard
import com.jetbrains.rider.model.LiveTemplateMacroModel
import com.jetbrains.rider.model.LiveTemplateVariableModel
import java.util.logging.Logger

class FrontendLiveTemplateMacroExpression(
    val variable: LiveTemplateVariableModel,
    private val project: Project,
    private val editor: Editor,
    val macro: LiveTemplateMacroModel,
    val items: Array<LookupElement>,
    private val index: Int, // Number of this variable in the template
    private val backendLogic: LiveTemplateBackendLookupLogic?,
    private val focusDegree: LookupFocusDegree
) : Expression() {
    /**
     * Held per instance, so a chain of expressions that leads back to this one gets initialValue
     * instead of recursing forever.
     */
    private val reentrancyGuard = ReentrancyGuard()

    private val name = variable.name
    private val initialValue = variable.currentValue
    /**
     * Once set it is not reset here, so every later result follows the editor text rather than the
     * referenced variable.
     */
    private var isEdited = false
    /**
     * Maps variable names to their expressions; while null, resolveMacroValue yields null and the
     * result falls back to initialValue.
     */
    var macroExpressions: Map<String, FrontendLiveTemplateMacroExpression>? = null

    override fun getLookupFocusDegree() = focusDegree

    /**
     * With a backend, an array of zero or one items is replaced by a backend request.
     */
    override fun calculateLookupItems(context: ExpressionContext?): Array<out LookupElement>? {
        if (backendLogic == null) {
            return items
        }

        // Several items are already known; otherwise the backend is asked for them
        if (items.size > 1) {
            return items
        }

        return backendLogic.calculateLookupItems(context)
    }

    /**
     * The full and quick results are the same, so both can schedule a completion popup.
     */
    override fun calculateResult(context: ExpressionContext?): Result? {
        return calculateQuickResult(context)
    }

    override fun calculateQuickResult(context: ExpressionContext?): Result? {
        val resolvedValue = resolveActualValue(context)

        invokeActionMacro()

        return TextResult(resolvedValue)
    }

    /**
     * Example: no edit and no referenced variable gives null, so initialValue is returned without
     * the text macro applied.
     */
    private fun resolveActualValue(exprContext: ExpressionContext?): String {
        return resolveEditedValue(exprContext) ?: initialValue
    }

    private fun resolveEditedValue(exprContext: ExpressionContext?): String? {
        // On re-entering this method the initial value is used
        val rawValue = reentrancyGuard.executeWithDefaultValueOnReentrancy(initialValue) {
            val rawValue = resolveRawValue(exprContext, name)
            // Edited means non-empty text that differs from the initial value while the
            // asyncActions registry flag is on or this is the active tab stop; e.g. text "count"
            // against initial "name" on an inactive variable with the flag off is not edited.
            if (rawValue != "" && rawValue != initialValue && (Registry.`is`(asyncActions) || isActive(exprContext))) {
                isEdited = true
            }

            // An unedited variable mirrors the variable its macro refers to.
            return@executeWithDefaultValueOnReentrancy if (isEdited) rawValue else resolveMacroValue(exprContext)
        }

        // A null value passes through so the caller falls back to initialValue.
        return rawValue?.let { applyTextMacro(it) }
    }

    private fun isActive(context: ExpressionContext?): Boolean {
        context?.editor?.let {
            // Throws if no template is active in that editor.
            val templateState = TemplateManagerImpl.getTemplateState(it)!!
            if (templateState.currentVariableNumber == index)
                return true
        }
        return false
    }

    /**
     * Returns "" when there is no context editor or no value yet, and "" never counts as an edit.
     */
    private fun resolveRawValue(context: ExpressionContext?, variableName: String): String {
        context?.editor?.let {
            val templateState = TemplateManagerImpl.getTemplateState(it)!!
            val variableValue = templateState.getVariableValue(variableName)
            val generatedName = variableValue?.text
            if (generatedName != null)
                return generatedName
        }

        return ""
    }

    private fun resolveMacroValue(context: ExpressionContext?): String? {
        // Only the first argument is used, and its value serves as a key into macroExpressions.
        if (macro.args.isNotEmpty() && macroExpressions != null) {
            // The first macro argument refers to another template variable
            val referencedExpression = macroExpressions!![macro.args.first().value]
            if (referencedExpression != null) {
                // The referenced expression applies its own text macro, then this one's is applied
                // on return; e.g. "foo" capitalized there to "Foo" and decapitalized here gives
                // "foo".
                return referencedExpression.resolveEditedValue(context)
            }

            // A name missing from the map gives no value.
            return null
        }

        return null
    }

    companion object {
        private val logger = Logger.getLogger(FrontendLiveTemplateMacroExpression::class.java.simpleName)

        /**
         * Compared against macro.name: the first three transform text, the last three open
         * completion.
         */
        const val DecapitalizeName = "decapitalize"
        const val CapitalizeName = "capitalize"
        const val SpacesToUnderstrokesName = "spacesToUnderscores"
        const val BasicCompletion = "complete"
        const val SmartCompletion = "completeSmart"
        const val TypeNameCompletion = "classNameComplete"
    }

    private fun applyTextMacro(rawValue: String): String {
        // Apply macro transformation to the value
        return when (macro.name) {
            CapitalizeName -> StringUtil.capitalize(rawValue)
            DecapitalizeName -> StringUtil.decapitalize(rawValue)
            // Only space characters change, so "my var" becomes "my_var".
            SpacesToUnderstrokesName -> rawValue.replace(' ', '_')
            else -> rawValue
        }
    }

    /**
     * Macro names other than the three completion names do nothing here.
     */
    private fun invokeActionMacro() {
        when (macro.name) {
            BasicCompletion -> invokeCompletion(CompletionType.BASIC)
            SmartCompletion -> invokeCompletion(CompletionType.SMART)
            TypeNameCompletion -> invokeCompletion(CompletionType.CLASS_NAME)
        }
    }

    /**
     * Uses the constructor's editor, not the editor from the expression context.
     */
    private fun invokeCompletion(completionType: CompletionType) {
        val popupController = AutoPopupController.getInstance(project)
        popupController.scheduleAutoPopup(editor, completionType, null)
    }
}
