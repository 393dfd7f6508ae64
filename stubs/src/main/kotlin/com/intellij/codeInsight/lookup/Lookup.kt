// Stand-in for the IDE host API's lookup (the completion popup): its presentation, decorators,
// weighers, events and listeners; only the members the project calls.
package com.intellij.codeInsight.lookup

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.UserDataHolder
import com.intellij.util.messages.Topic
import javax.swing.Icon

class LookupElementPresentation {
  var itemText: String? = null
  var icon: Icon? = null
}

/** Wraps another element, showing and inserting it unless overridden. */
open class LookupElementDecorator<T : LookupElement>(val delegate: T) : LookupElement() {
  override fun getLookupString(): String = delegate.lookupString
  override fun getAllLookupStrings(): Set<String> = delegate.allLookupStrings
  override fun renderElement(presentation: LookupElementPresentation) = delegate.renderElement(presentation)
  override fun handleInsert(context: com.intellij.codeInsight.completion.InsertionContext) = delegate.handleInsert(context)
}

/** One criterion of a completion sorter: lower weights come first. */
abstract class LookupElementWeigher @JvmOverloads constructor(val id: String, val isNegated: Boolean = false, private val prefixDependent: Boolean = false) {
  open fun isPrefixDependent(): Boolean = prefixDependent
  open fun weigh(element: LookupElement): Comparable<*>? = null
  override fun toString() = id
}

enum class LookupFocusDegree { FOCUSED, SEMI_FOCUSED, UNFOCUSED }

interface Lookup : UserDataHolder {
  val editor: Editor
  val currentItem: LookupElement?
  val lookupStart: Int
}

class LookupEvent(val lookup: Lookup, val item: LookupElement?, val completionChar: Char) {
  companion object {
    /** Chars that choose an item without being typed: newline, tab, the replace and the smart-enter choice. */
    @JvmStatic fun isSpecialCompletionChar(c: Char) = c == '\n' || c == '\t' || c == '\r' || c == '\u0000'
  }
}

interface LookupListener : java.util.EventListener {
  fun lookupShown(event: LookupEvent) {}
  fun itemSelected(event: LookupEvent) {}
  fun lookupCanceled(event: LookupEvent) {}
}

interface LookupManagerListener : java.util.EventListener {
  fun activeLookupChanged(oldLookup: Lookup?, newLookup: Lookup?)

  companion object {
    @JvmField val TOPIC = Topic.create("lookup manager", LookupManagerListener::class.java)
  }
}

abstract class LookupManager {
  abstract val activeLookup: Lookup?
  abstract fun hideActiveLookup()

  companion object {
    @JvmStatic fun getInstance(project: Project): LookupManager = com.intellij.codeInsight.lookup.impl.LookupManagerImpl.getInstance(project)
    @JvmStatic fun getActiveLookup(editor: Editor?): Lookup? =
      editor?.project?.let { getInstance(it).activeLookup }?.takeIf { it.editor == editor }
  }
}
