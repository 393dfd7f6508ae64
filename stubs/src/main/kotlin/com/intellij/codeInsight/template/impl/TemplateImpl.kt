// Stand-in for the IDE host's live template implementation: parsing of the template text into
// segments, the manager, and the state of a template being edited in an editor (segments follow
// edits, the variable being edited grows with typing, the others are recalculated from their
// expressions after each edit; gotoEnd ends it; the variable that becomes current shows its
// expression's lookup items).
package com.intellij.codeInsight.template.impl

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingListener
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.TextResult
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.TextRange

class Variable(val name: String, val expression: Expression?, val defaultValueExpression: Expression?, val isAlwaysStopAt: Boolean, val isSkipOnStart: Boolean)

/**
 * Takes the group before the text, unlike the host's TemplateImpl, whose three-argument
 * constructor takes the key, then the text, then the group.
 */
class TemplateImpl(val key: String, val group: String, text: String) : Template() {
  override val templateText: String = text
  override var isToIndent: Boolean = true

  private val myVariables = ArrayList<Variable>()
  val variables: List<Variable> get() = myVariables

  /** The text without markers. */
  val text: String
  /** Marker names and their offsets in [text], in text order. */
  private val segmentNames = ArrayList<String>()
  private val segmentOffsets = ArrayList<Int>()
  private val primarySegments = HashMap<String, Int>()

  init {
    val sb = StringBuilder()
    var i = 0
    while (i < text.length) {
      val c = text[i]
      val close = if (c == '$') text.indexOf('$', i + 1) else -1
      when {
        c == '$' && close == i + 1 -> { sb.append('$'); i += 2 }
        close > i + 1 && text.substring(i + 1, close).all { it.isLetterOrDigit() || it == '_' } -> {
          segmentNames += text.substring(i + 1, close)
          segmentOffsets += sb.length
          i = close + 1
        }
        else -> { sb.append(c); i++ }
      }
    }
    this.text = sb.toString()
  }

  override fun addVariable(name: String, expression: Expression?, defaultValueExpression: Expression?, isAlwaysStopAt: Boolean, skipOnStart: Boolean) {
    myVariables += Variable(name, expression, defaultValueExpression, isAlwaysStopAt, skipOnStart)
  }

  val segmentsCount: Int get() = segmentNames.size
  fun getSegmentName(i: Int): String = segmentNames[i]
  fun getSegmentOffset(i: Int): Int = segmentOffsets[i]

  /** Makes segment [i] the one edited for its variable; the others of the same name mirror it. */
  fun setPrimarySegment(i: Int) { primarySegments[segmentNames[i]] = i }

  fun getPrimarySegment(name: String): Int = primarySegments[name] ?: segmentNames.indexOf(name)

  companion object {
    const val END = "END"
    const val SELECTION = "SELECTION"
  }
}

class TemplateManagerImpl(private val project: Project) : TemplateManager() {
  override fun createTemplate(key: String, group: String, text: String): Template = TemplateImpl(key, group, text)

  override fun startTemplate(editor: Editor, selectionString: String, template: Template) {
    getTemplateState(editor)?.gotoEnd(true)
    TemplateState(project, editor, template as TemplateImpl).start(selectionString)
  }

  companion object {
    private val MANAGER_KEY = Key<TemplateManagerImpl>("TemplateManagerImpl")
    internal val STATE_KEY = Key<TemplateState>("TemplateState")

    @JvmStatic fun getInstance(project: Project): TemplateManagerImpl = synchronized(project) {
      project.getUserData(MANAGER_KEY) ?: TemplateManagerImpl(project).also { project.putUserData(MANAGER_KEY, it) }
    }

    /** The template being edited in the editor; null when none (a finished one is removed). */
    @JvmStatic fun getTemplateState(editor: Editor): TemplateState? = editor.getUserData(STATE_KEY)
  }
}

class TemplateState(val project: Project, val editor: Editor, val template: TemplateImpl) {
  private class Segment(val name: String, var start: Int, var end: Int)

  private val segments = ArrayList<Segment>()
  private val listeners = ArrayList<TemplateEditingListener>()
  private val context = object : ExpressionContext {
    override val project: Project get() = this@TemplateState.project
    override val editor: Editor get() = this@TemplateState.editor
  }
  /** The segment our own change writes to; it grows with the change. */
  private var writing: Segment? = null
  private var recalcScheduled = false

  var isFinished = false
    private set
  /** Index in the template's variables; -1 before the first stop and after the end. */
  var currentVariableNumber = -1
    private set

  val currentVariableRange: TextRange?
    get() = template.variables.getOrNull(currentVariableNumber)?.let { primary(it.name) }?.let { TextRange(it.start, it.end) }

  fun getVariableRange(name: String): TextRange? = primary(name)?.let { TextRange(it.start, it.end) }

  fun getVariableValue(name: String): TextResult? = primary(name)?.let { TextResult(editor.document.text.substring(it.start, it.end)) }

  fun addTemplateStateListener(listener: TemplateEditingListener) { listeners += listener }

  private val documentListener = object : DocumentListener {
    override fun documentChanged(event: DocumentEvent) = onChange(event)
  }

  private fun primary(name: String): Segment? = template.getPrimarySegment(name).let { segments.getOrNull(it) }

  internal fun start(selectionString: String) {
    val selection = editor.selectionModel
    val start = if (selection.hasSelection()) selection.selectionStart else editor.caretModel.offset
    if (selection.hasSelection()) editor.document.deleteString(selection.selectionStart, selection.selectionEnd)
    selection.removeSelection()
    // The text goes in as parsed, without reading isToIndent, unlike the host, which indents the
    // template's later lines to match the line it starts on when isToIndent is set.
    editor.document.insertString(start, template.text)
    for (i in 0 until template.segmentsCount) {
      val offset = start + template.getSegmentOffset(i)
      segments += Segment(template.getSegmentName(i), offset, offset)
    }
    editor.putUserData(TemplateManagerImpl.STATE_KEY, this)
    editor.document.addDocumentListener(documentListener)
    segments.filter { it.name == TemplateImpl.SELECTION }.forEach { setSegmentText(it, selectionString) }
    template.variables.forEach { variable ->
      val value = variable.expression?.calculateResult(context) ?: variable.defaultValueExpression?.calculateResult(context)
      segments.filter { it.name == variable.name }.forEach { setSegmentText(it, value?.toString() ?: "") }
    }
    val first = nextStop(-1)
    if (first < 0) gotoEnd(false) else setCurrentVariable(first)
  }

  /** Ends the template with the caret at $END$ (or the end of the template). */
  fun gotoEnd(brokenOff: Boolean) {
    if (isFinished) return
    finish()
    val end = segments.firstOrNull { it.name == TemplateImpl.END }?.start ?: segments.maxOfOrNull { it.end }
    if (!brokenOff && end != null) {
      editor.selectionModel.removeSelection()
      editor.caretModel.moveToOffset(end)
    }
    listeners.toList().forEach { it.templateFinished(template, brokenOff) }
  }

  private fun finish() {
    recalc()
    isFinished = true
    currentVariableNumber = -1
    editor.document.removeDocumentListener(documentListener)
    if (editor.getUserData(TemplateManagerImpl.STATE_KEY) === this) editor.putUserData(TemplateManagerImpl.STATE_KEY, null)
  }

  private fun isStop(index: Int): Boolean {
    val variable = template.variables[index]
    val segment = primary(variable.name) ?: return false
    return variable.isAlwaysStopAt && !(variable.isSkipOnStart && segment.end > segment.start && currentVariableNumber < 0)
  }

  private fun nextStop(after: Int) = (after + 1 until template.variables.size).firstOrNull { isStop(it) } ?: -1

  private fun setCurrentVariable(index: Int) {
    recalc()
    val old = currentVariableNumber
    currentVariableNumber = index
    val segment = primary(template.variables[index].name)!!
    editor.caretModel.moveToOffset(segment.end)
    editor.selectionModel.setSelection(segment.start, segment.end)
    if (old >= 0) listeners.toList().forEach { it.currentVariableChanged(this, template, old, index) }
    val items = template.variables[index].expression?.calculateLookupItems(context)
    if (!items.isNullOrEmpty()) com.intellij.codeInsight.lookup.impl.LookupImpl(project, editor, items.toList()).show()
  }

  private fun setSegmentText(segment: Segment, text: String) {
    if (editor.document.text.substring(segment.start, segment.end) != text) write(segment, segment.start, segment.end, text)
  }

  private fun write(target: Segment, start: Int, end: Int, text: String) {
    writing = target
    try {
      editor.document.replaceString(start, end, text)
    }
    finally {
      writing = null
    }
  }

  /** Moves the segments with an edit: the target grows, segments before it stay, those after it move. */
  private fun onChange(e: DocumentEvent) {
    val own = writing
    val current = template.variables.getOrNull(currentVariableNumber)?.let { primary(it.name) }
    val target = own ?: current?.takeIf { it.start <= e.offset && e.offset + e.oldLength <= it.end }
    val targetIndex = if (target == null) -1 else segments.indexOf(target)
    segments.forEachIndexed { i, s ->
      val (startRight, endRight) = when {
        targetIndex < 0 -> true to false
        i < targetIndex -> false to false
        i > targetIndex -> true to true
        else -> false to true
      }
      s.start = map(e, s.start, startRight)
      s.end = map(e, s.end, endRight).coerceAtLeast(s.start)
    }
    if (own == null && !recalcScheduled) {
      recalcScheduled = true
      ApplicationManager.getApplication().invokeLater { if (recalcScheduled) recalc() }
    }
  }

  private fun map(e: DocumentEvent, x: Int, leanRight: Boolean): Int {
    val removedEnd = e.offset + e.oldLength
    return when {
      x < e.offset -> x
      x > removedEnd -> x + e.newLength - e.oldLength
      leanRight -> e.offset + e.newLength
      else -> e.offset
    }
  }

  /** Copies the edited variable's text to its mirrors and recalculates the other variables. */
  private fun recalc() {
    recalcScheduled = false
    if (isFinished) return
    template.variables.forEachIndexed { i, variable ->
      val result = variable.expression?.calculateQuickResult(context)
      val value = if (i == currentVariableNumber) getVariableValue(variable.name)?.text else result?.toString()
      val primary = primary(variable.name)
      segments.filter { it.name == variable.name && (i != currentVariableNumber || it !== primary) }.forEach { setSegmentText(it, value ?: "") }
    }
  }
}
