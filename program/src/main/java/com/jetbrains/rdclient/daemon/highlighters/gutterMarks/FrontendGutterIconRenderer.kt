/*
 * Draws a backend-supplied gutter mark in the editor and sends the user's clicks back to the
 * backend. The renderer wraps a RangeHighlighter and its GutterMarkInfo, and reads the icon,
 * navigation flag and weight straight from the info. A left click works out the line or soft-wrap
 * range around the highlighter and fires it with the mark id on the leftClick signal of the
 * GutterMarkActionModel. Equality, hashing and ordering let the platform merge and sort marks on
 * the same line.
 */
package com.jetbrains.rdclient.daemon.highlighters.gutterMarks

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.util.EditorUtil
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.util.TextRange
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendStringTooltipCalculator
import com.jetbrains.rdclient.daemon.highlighters.tooltips.FrontendTooltipProvider
import com.jetbrains.rider.model.GutterMarkActionModel
import com.jetbrains.rider.model.RdGutterExecutionRequest

import javax.swing.Icon

open class FrontendGutterIconRenderer(val highlighter: RangeHighlighter, val info: GutterMarkInfo, protected val gutterMarkActionModel: GutterMarkActionModel, tooltipProvider: FrontendTooltipProvider)
    : GutterIconRenderer(), MergableGutterIconRenderer, DumbAware {

    /**
     * Tooltip text comes from the given tooltip provider, looked up by mark id, not from
     * info.tooltip.
     */
    protected val tooltipCalculator : FrontendStringTooltipCalculator = FrontendStringTooltipCalculator(info.id, tooltipProvider)

    override fun getIcon(): Icon = info.icon

    override fun getTooltipText() = tooltipCalculator.tooltip
    override fun getClickAction(): AnAction = object : AnAction(icon), DumbAware {
        override fun actionPerformed(e: AnActionEvent) {
            // Without an editor in the event, no line range can be computed, so the click is
            // ignored.
            val editor = e.getData(CommonDataKeys.EDITOR) ?: return

            // in case this.highlighter is invalid at the moment we shouldn't do anything
            if (!highlighter.isValid) {
                return
            }

            // send the surrounding line (or soft wrap) range to the backend
            val rangeToCollectBulbs = calcSurroundRange(editor, highlighter.startOffset)
            // Example: a mark at offset 15 on an unwrapped line spanning 10..30 fires the id with
            // 10 and 30.
            val request = RdGutterExecutionRequest(info.id, rangeToCollectBulbs.startOffset, rangeToCollectBulbs.endOffset)
            gutterMarkActionModel.leftClick.fire(request)
        }
    }

    override fun getPopupMenuActions(): ActionGroup? {
        val popupActions = info.popupActions ?: return null
        // mapNotNull drops names that are unregistered or not a BackendDelegatingAction. An empty
        // list gives an empty group, while a null list means no popup menu.
        return DefaultActionGroup(popupActions.mapNotNull{

            // "RunClass" is served by the "ContextRun" action
            val actionName = if (it == "RunClass") "ContextRun" else it
            ActionManager.getInstance().getAction(actionName) as? BackendDelegatingAction

        })
    }

    /**
     * A soft wrap at the offset wins, and the range covers just that wrap. Otherwise it spans
     * EditorUtil's not-folded line start and end for the offset.
     */
    fun calcSurroundRange(editor: Editor, offset : Int)  : TextRange {
        val wrap = editor.softWrapModel.getSoftWrap(offset)
        return if (wrap == null) TextRange(EditorUtil.getNotFoldedLineStartOffset(editor, offset), EditorUtil.getNotFoldedLineEndOffset(editor, offset)) else TextRange(wrap.start, wrap.end)
    }

    override fun isNavigateAction(): Boolean = info.isNavigatable
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val that = other as? FrontendGutterIconRenderer
        // Equal means same mark id and same icon, the two fields hashCode uses.
        return (other != null && that != null && (this.info.id == that.info.id) && this.info.icon == that.info.icon)
    }

    override fun getAlignment(): Alignment = Alignment.LEFT
    /**
     * This parses as (397 * iconHash) xor id.toInt(), since infix xor binds looser than *. The
     * Long id keeps only its low 32 bits.
     */
    override fun hashCode(): Int = 397 * info.icon.hashCode() xor info.id.toInt()
    override fun getWeight() = info.weight.frontendWeight
    override fun compareTo(other: MergableGutterIconRenderer): Int {
        if (other is FrontendGutterIconRenderer) {
            // Sorts by the backend order of GutterMarkWeight, then by tooltip ignoring case. Both
            // tooltips must be non-null here, or !! throws.
            val comparison = GutterMarkWeight.compareByBackend(info.weight, other.info.weight)
            return if (comparison != 0) comparison else String.CASE_INSENSITIVE_ORDER.compare(info.tooltip!!, other.info.tooltip!!)
        }
        return super.compareTo(other)
    }
}
