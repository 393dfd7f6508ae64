// Stand-in for the IDE host's lookup implementation: the items shown for one editor, the current
// one, listeners, choosing an item and hiding; one active lookup per project.
package com.intellij.codeInsight.lookup.impl

import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.lookup.Lookup
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupEvent
import com.intellij.codeInsight.lookup.LookupListener
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.LookupManagerListener
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

interface PrefixChangeListener {
  fun beforeAppend(c: Char) {}
  fun afterAppend(c: Char) {}
}

class LookupImpl(val project: Project, override val editor: Editor, items: List<LookupElement>) : UserDataHolderBase(), Lookup, Disposable {
  private val myItems = CopyOnWriteArrayList(items)
  private val listeners = CopyOnWriteArrayList<LookupListener>()

  val items: List<LookupElement> get() = myItems.toList()
  override var currentItem: LookupElement? = items.firstOrNull()
  override var lookupStart: Int = editor.caretModel.offset
  var lookupOriginalStart: Int = lookupStart
  var isLookupDisposed = false
    private set

  /** The sorter each item was added with, by the completion that shows this lookup. */
  var sorters: Map<LookupElement, CompletionSorter> = emptyMap()

  /** The prefix typed for [item]: the identifier before the caret, as [finishLookup] replaces it. */
  fun itemPattern(item: LookupElement): String {
    val text = editor.document.charsSequence
    val end = editor.caretModel.offset
    var start = end
    while (start > 0 && Character.isJavaIdentifierPart(text[start - 1])) start--
    return text.subSequence(start, end).toString()
  }

  /**
   * Each item's weights by the weighers of its sorter, in order; with [hideSingleValued], weighers
   * that weigh all items alike are left out.
   */
  fun getRelevanceObjects(items: Iterable<LookupElement>, hideSingleValued: Boolean): Map<LookupElement, List<Pair<String, Any>>> {
    val weights = items.filter { it in sorters }.associateWith { item -> sorters[item]!!.weighers.map { it.id to it.weigh(item) } }
    val alike = if (hideSingleValued) weights.values.flatten().groupBy({ it.first }, { it.second }).filterValues { it.toSet().size == 1 }.keys else emptySet()
    return weights.mapValues { (_, list) -> list.filter { it.first !in alike }.map { Pair<String, Any>(it.first, it.second.toString()) } }
  }

  fun addLookupListener(listener: LookupListener) { listeners.add(listener) }

  fun addPrefixChangeListener(listener: PrefixChangeListener, parentDisposable: Disposable) {}

  /** Shows the lookup: it becomes the project's active one. */
  fun show() {
    LookupManagerImpl.getInstance(project).setActive(this)
    listeners.forEach { it.lookupShown(LookupEvent(this, currentItem, '\u0000')) }
  }

  /**
   * Chooses the current item with [completionChar]: its lookup string replaces the prefix (the
   * identifier before the caret), the lookup hides, then the item inserts itself.
   */
  fun finishLookup(completionChar: Char) {
    val item = currentItem ?: return hideLookup(true)
    val document = editor.document
    val end = editor.caretModel.offset
    var start = end
    while (start > 0 && Character.isJavaIdentifierPart(document.charsSequence[start - 1])) start--
    com.intellij.openapi.command.WriteCommandAction.runWriteCommandAction(project) {
      document.replaceString(start, end, item.lookupString)
      editor.caretModel.moveToOffset(start + item.lookupString.length)
    }
    listeners.forEach { it.itemSelected(LookupEvent(this, item, completionChar)) }
    hideLookup(false)
    val file = com.intellij.psi.PsiDocumentManager.getInstance(project).getPsiFile(document)
    item.handleInsert(com.intellij.codeInsight.completion.InsertionContext(editor, file, completionChar, start, start + item.lookupString.length))
  }

  fun hideLookup(explicitly: Boolean) {
    if (isLookupDisposed) return
    if (explicitly) listeners.forEach { it.lookupCanceled(LookupEvent(this, currentItem, '\u0000')) }
    Disposer.dispose(this)
  }

  override fun dispose() {
    isLookupDisposed = true
    LookupManagerImpl.getInstance(project).lookupHidden(this)
  }
}

class LookupManagerImpl(private val project: Project) : LookupManager() {
  override var activeLookup: Lookup? = null
    private set

  internal fun setActive(lookup: LookupImpl) {
    val old = activeLookup
    if (old === lookup) return
    (old as? LookupImpl)?.hideLookup(false)
    activeLookup = lookup
    project.messageBus.syncPublisher(LookupManagerListener.TOPIC).activeLookupChanged(old, lookup)
  }

  internal fun lookupHidden(lookup: LookupImpl) {
    if (activeLookup !== lookup) return
    activeLookup = null
    project.messageBus.syncPublisher(LookupManagerListener.TOPIC).activeLookupChanged(lookup, null)
  }

  override fun hideActiveLookup() {
    (activeLookup as? LookupImpl)?.hideLookup(false)
  }

  companion object {
    private val instances = ConcurrentHashMap<Project, LookupManagerImpl>()
    @JvmStatic fun getInstance(project: Project): LookupManagerImpl = instances.getOrPut(project) { LookupManagerImpl(project) }
    @JvmStatic fun getActiveLookup(editor: Editor?): LookupImpl? = LookupManager.getActiveLookup(editor) as? LookupImpl
  }
}
