package com.jetbrains.rdclient.template

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupFocusDegree
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.rd.platform.Range
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rdclient.completion.matchWithPrefix
import com.jetbrains.rdclient.document.getFirstDocumentSynchronizer
import com.jetbrains.rdclient.document.FrontendDocumentSynchronizer
import com.jetbrains.rdclient.editors.FrontendTextControlHost
import com.jetbrains.rdclient.editors.Suppressor
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.LiveTemplateInitialDataModel
import com.jetbrains.rider.model.LiveTemplateVariableModel
import com.jetbrains.rider.model.TemplateHint

open class FrontendLiveTemplateHost(project: Project) : ProtocolSubscribedProjectComponent(project) {
  protected val logger: Logger = Logger.getInstance(FrontendLiveTemplateHost::class.java)

  val suppressor = Suppressor()

  private data class Replacement(val start: Int, val end: Int, val str: String)

  val onExecuted = Signal<FrontendLiveTemplateExecutionData>()

  fun executeTemplate(initialData: LiveTemplateInitialDataModel, backend: IdeBackend) {
    // While a chosen item still completes (its insertion suppresses this host), the template waits for it.
    if (suppressor.shouldSuppress()) {
      val waiting = LifetimeDefinition()
      return suppressor.onRelease(waiting.lifetime) { waiting.terminate(); executeTemplate(initialData, backend) }
    }
    if (logger.isTraceEnabled) {
      logger.trace("Executing template... TextControl is (${initialData.textControl.documentId.filePath}, ${initialData.textControl.tabIndex}).")
    }

    val templateManager = TemplateManager.getInstance(project)
    val textControlHost = FrontendTextControlHost.getInstance(project)
    val (textControl, variables) = initialData.textControl to initialData.variables

    val editor = textControlHost.openedEditors[textControl] ?: throw IllegalArgumentException("liveTemplate for unknown editor $textControl")
    validateVersion(editor, initialData)

    val caretOffset = editor.caretModel.currentCaret.offset

    if (editor.caretModel.caretCount > 1) {
      logger.trace("stop execute live template because editor has more than one caret")
      return
    }

    val endOffset = when {
      initialData.endOffset < 0 -> caretOffset
      else -> initialData.endOffset
    }

    val templateRange = getTemplateRange(variables, endOffset)
    val text = editor.document.text
    val currentTemplateText = substring(text, templateRange)

    val rolledTemplateText = rollback(currentTemplateText, templateRange.start, variables, endOffset)
    val template = buildTemplate(editor, templateManager, rolledTemplateText, variables, templateRange, backend)

    logger.trace("before executing template with text : '${template.templateText}'")
    onExecuted.fire(FrontendLiveTemplateExecutionData(currentTemplateText, rolledTemplateText, variables))

    startTemplate(backend, template, editor, templateRange, currentTemplateText, variables, initialData.templateHint)
  }

  protected open fun validateVersion(editor: Editor, initialData: LiveTemplateInitialDataModel) {
    val document = editor.document
    val firstDocumentSynchronizer = document.getFirstDocumentSynchronizer(project)
    firstDocumentSynchronizer.let {
      if (it is FrontendDocumentSynchronizer) {
        val localVersion = it.version.value
        val remoteVersion = initialData.documentVersion
        if (localVersion != remoteVersion)
          throw IllegalArgumentException("localVersion($localVersion) != remoteVersion ($remoteVersion)")
      } else {
        throw IllegalStateException("documentSynchronizer is null")
      }
    }
  }

  protected open fun startTemplate(backend: IdeBackend, template: Template, editor: Editor, templateRange: Range, currentTemplateText: String, variables: List<LiveTemplateVariableModel>, templateHint: TemplateHint) {
    logger.trace("do executing template with text : '${template.templateText}'")
    editor.selectionModel.setSelection(templateRange.start, templateRange.end)
    TemplateManager.getInstance(project).startTemplate(editor, currentTemplateText, template)

    val templateState = TemplateManagerImpl.getTemplateState(editor)
      ?: throw IllegalStateException("cannot get template state from just created template")

    markEditorIfNamingHotspot(editor, templateState, 0)

    templateState.addTemplateStateListener(object : TemplateEditingAdapter() {
      override fun templateFinished(template: Template, brokenOff: Boolean) {
        editor.putUserData(hasNamingHotspot, null)
      }

      override fun currentVariableChanged(templateState: TemplateState, template: Template?, oldIndex: Int, newIndex: Int) {
        markEditorIfNamingHotspot(editor, templateState, newIndex)
        super.currentVariableChanged(templateState, template, oldIndex, newIndex)
      }

      override fun templateCancelled(template: Template?) {
        editor.putUserData(hasNamingHotspot, null)
      }
    })
  }

  private fun markEditorIfNamingHotspot(editor: Editor, templateState: TemplateState, index: Int) {
    if (index < 0) return

    editor.putUserData(HasNamingHotspot, null)

    val template = templateState.template

    val expression = template.variables[index].expression
    val rdExpression: FrontendLiveTemplateMacroExpression = expression as? FrontendLiveTemplateMacroExpression ?: return
    if (rdExpression.lookupFocusDegree != LookupFocusDegree.FOCUSED && rdExpression.items.isNotEmpty()) {
      editor.putUserData(HasNamingHotspot, true)
    }
  }

  private fun buildTemplate(editor: Editor, templateManager: TemplateManager, templateText: String, variables: List<LiveTemplateVariableModel>, templateRange: Range, backend: IdeBackend): Template {
    val newTemplate = templateManager.createTemplate("", "", templateText)
    newTemplate.isToIndent = false

    val expressions = mutableMapOf<String, FrontendLiveTemplateMacroExpression>()

    variables.forEachIndexed { index, variable ->
      val expr = getExpression(variable, editor, variables, backend, index)
      newTemplate.addVariable(getValidName(variable), expr, expr, variable.isStopAt, variable.isSkipOnStart)
      expressions[variable.name] = expr
    }

    val expressionsMap = expressions.toMap()
    for (expr in expressionsMap.values) {
      expr.macroExpressions = expressionsMap
    }

    syncWithCaret(newTemplate, editor, templateRange.start, variables)
    return newTemplate
  }

  private fun getExpression(variable: LiveTemplateVariableModel, editor: Editor, variables: List<LiveTemplateVariableModel>, backend: IdeBackend, index: Int): FrontendLiveTemplateMacroExpression {
    val focusDegree = matchWithPrefix(variable.focusBehaviour, LookupFocusDegree.SEMI_FOCUSED, "")

    val lookupElements: Array<LookupElement> = variable.lookupItems.map { createLookupItem(it, editor) }.toTypedArray()

    val backendLogic = if (useBackendLookup()) LiveTemplateBackendLookupLogic(backend, FrontendLiveTemplateSnapshotBuilder(editor, variables), FrontendIconHost.getInstance(project), editor) else null

    return FrontendLiveTemplateMacroExpression(variable, project, editor, variable.macro, lookupElements, index, backendLogic, focusDegree)
  }

  protected open fun useBackendLookup(): Boolean {
    return true
  }

  private fun createLookupItem(s: String, editor: Editor): LookupElement = FrontendLiveTemplateLookupItem(s, null, FrontendIconHost.getInstance(project), editor)

  open protected fun syncWithCaret(newTemplate: Template, editor: Editor, templateStartOffset: Int, variables: List<LiveTemplateVariableModel>) {
    if (variables.isEmpty()) return

    if (!(newTemplate is TemplateImpl)) return

    val offset = editor.caretModel.offset
    var shift = 0
    for (i in 0 until newTemplate.segmentsCount) {
      // Each segment is as long as its own variable's value.
      val substitutionLength = variables.firstOrNull { it.name == newTemplate.getSegmentName(i) }?.currentValue?.length ?: 0
      val segmentOffset = newTemplate.getSegmentOffset(i)
      val nextSegmentOffsetInEditor = templateStartOffset + segmentOffset + shift
      if (offset.coerceIn(nextSegmentOffsetInEditor, nextSegmentOffsetInEditor + substitutionLength) == offset) {
        newTemplate.setPrimarySegment(i)
        return
      }
      shift += substitutionLength
    }
  }

  private fun getTemplateRange(variables: List<LiveTemplateVariableModel>, endOffset: Int): Range {
    val start = Math.min(endOffset, variables.flatMap { it -> it.ranges.map { range -> range.startOffset } }.minOrNull() ?: Integer.MAX_VALUE)
    val end = Math.max(endOffset, variables.flatMap { variable -> variable.ranges.map { range -> range.endOffset } }.maxOrNull() ?: Integer.MIN_VALUE)
    return Range(start, end)
  }

  private fun rollback(text: String, offset: Int, variables: List<LiveTemplateVariableModel>, endOffset: Int): String {
    val builder = StringBuilder(text)
    // hide literal '$' while variable markers are inserted, then escape them as "$$"
    replaceAll(builder, "\$", "\u0000")

    buildRollbackReplacements(offset, variables, endOffset).forEach {
      builder.replace(it.start, it.end, it.str)
    }

    replaceAll(builder, "\u0000", "\$\$")
    return builder.toString()
  }

  private fun buildRollbackReplacements(offset: Int, variables: List<LiveTemplateVariableModel>, endOffset: Int): List<Replacement> {
    val list = ArrayList<Replacement>()

    list += (Replacement(endOffset-offset, endOffset-offset, "\$END\$"))
    list += variables.flatMap { v -> v.ranges.map { Replacement(it.startOffset-offset, it.endOffset-offset , "\$" + getValidName(v) + "\$") } }

    // apply from the end of the text so earlier offsets stay valid
    return list.sortedWith(Comparator { r1, r2 ->
      (r2.start * 10 + (if (r2.end == r2.start) 0 else 1)) - (r1.start * 10 + if (r1.end == r1.start) 0 else 1)
    })
  }

  private fun getValidName(variable: LiveTemplateVariableModel) : String {
    return variable.name.filter { it.isLetterOrDigit() || it == '_' }
  }

  private fun substring(s: String, range: Range) = s.substring(range.start, range.end)

  private fun replaceAll(builder: StringBuilder, from: String, to: String) {
    var index = builder.indexOf(from)
    while (index != -1) {
      builder.replace(index, index + from.length, to)
      index += to.length
      index = builder.indexOf(from, index)
    }
  }

  companion object {
    private val HasNamingHotspot = Key<Boolean>("RiderInlineRename")

    val hasNamingHotspot: Key<Boolean>
      get() = HasNamingHotspot

    fun getInstance(project: Project): FrontendLiveTemplateHost {
      return project.getComponent(FrontendLiveTemplateHost::class.java)!!
    }
  }
}
