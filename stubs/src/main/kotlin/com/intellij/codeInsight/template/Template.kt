// Stand-in for the IDE host API's live templates: a template's text with $VARIABLE$ markers, its
// variables, the manager that creates and starts templates, results and editing listeners.
package com.intellij.codeInsight.template

import com.intellij.codeInsight.template.impl.TemplateManagerImpl
import com.intellij.codeInsight.template.impl.TemplateState
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

abstract class Template {
  /** The text as given, with its $NAME$, $END$, $SELECTION$ markers and $$ for a literal '$'. */
  abstract val templateText: String
  abstract var isToIndent: Boolean

  abstract fun addVariable(name: String, expression: Expression?, defaultValueExpression: Expression?, isAlwaysStopAt: Boolean, skipOnStart: Boolean)
}

interface Result

class TextResult(val text: String) : Result {
  override fun toString() = text
}

interface ExpressionContext {
  val project: Project
  val editor: Editor?
}

interface TemplateEditingListener {
  fun templateFinished(template: Template, brokenOff: Boolean)
  fun templateCancelled(template: Template?)
  fun currentVariableChanged(templateState: TemplateState, template: Template?, oldIndex: Int, newIndex: Int)
}

open class TemplateEditingAdapter : TemplateEditingListener {
  override fun templateFinished(template: Template, brokenOff: Boolean) {}
  override fun templateCancelled(template: Template?) {}
  override fun currentVariableChanged(templateState: TemplateState, template: Template?, oldIndex: Int, newIndex: Int) {}
}

abstract class TemplateManager {
  abstract fun createTemplate(key: String, group: String, text: String): Template

  /** Replaces the editor's selection (if any) with the template and starts editing its variables. */
  abstract fun startTemplate(editor: Editor, selectionString: String, template: Template)

  companion object {
    @JvmStatic fun getInstance(project: Project): TemplateManager = TemplateManagerImpl.getInstance(project)
  }
}
