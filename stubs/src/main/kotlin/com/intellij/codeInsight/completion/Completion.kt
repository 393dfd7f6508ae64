// Stand-in for the IDE host API's code completion: parameters, providers and contributors, result
// sets with prefix matchers and sorters, the completion process and insertion context; a small
// working replacement of the host's completion engine.
package com.intellij.codeInsight.completion

import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.completion.impl.CompletionServiceImpl
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.fileTypes.LanguageFileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.patterns.ElementPattern
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.ProcessingContext

enum class CompletionType { BASIC, SMART, CLASS_NAME }

class CompletionParameters(val originalFile: PsiFile, val completionType: CompletionType, val offset: Int, val invocationCount: Int, val editor: Editor) {
  val position: PsiElement? get() = originalFile.findElementAt(offset)
  val isAutoPopup: Boolean get() = invocationCount == 0
}

/** Where an element is weighed: the completion's parameters. */
class CompletionLocation(val completionParameters: CompletionParameters) {
  val project: Project get() = completionParameters.editor.project!!
}

abstract class CompletionProvider<V : CompletionParameters> {
  abstract fun addCompletions(parameters: V, context: ProcessingContext, result: CompletionResultSet)
}

/** Decides by its providers' patterns which of them add variants for given parameters. */
open class CompletionContributor {
  private class Registered(val type: CompletionType?, val place: ElementPattern<out PsiElement>, val provider: CompletionProvider<CompletionParameters>)
  private val providers = ArrayList<Registered>()

  /** A null [type] means every completion type. */
  fun extend(type: CompletionType?, place: ElementPattern<out PsiElement>, provider: CompletionProvider<CompletionParameters>) {
    providers.add(Registered(type, place, provider))
  }

  open fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    for (p in providers) {
      if (result.isStopped) return
      if (p.type != null && p.type != parameters.completionType) continue
      val context = ProcessingContext()
      if (p.place.accepts(parameters.position, context)) p.provider.addCompletions(parameters, context, result)
    }
  }

  companion object {
    const val EP_NAME = "com.intellij.completion.contributor"

    /** The contributors registered for the file's language (or for any language). */
    @JvmStatic fun forParameters(parameters: CompletionParameters): List<CompletionContributor> {
      val language = (parameters.originalFile.virtualFile?.fileType as? LanguageFileType)?.language?.id
      return Extensions.getRootArea().getExtensionPoint<Any>(EP_NAME).extensionList.mapNotNull {
        when (it) {
          is CompletionContributorEP -> if (it.language == "any" || it.language == language) it.instance else null
          is CompletionContributor -> it
          else -> null
        }
      }
    }
  }
}

/** A contributor registered for a language by its class name. */
class CompletionContributorEP(val language: String, val implementationClass: String, val pluginDescriptor: PluginDescriptor?) {
  val instance: CompletionContributor by lazy {
    ComponentManager.instantiate(Class.forName(implementationClass, true, CompletionContributorEP::class.java.classLoader), null) as CompletionContributor
  }
}

abstract class PrefixMatcher(val prefix: String) {
  abstract fun prefixMatches(name: String): Boolean
  open fun prefixMatches(element: LookupElement): Boolean = element.allLookupStrings.any { prefixMatches(it) }
  /** Higher is a better match; 0 is none. */
  open fun matchingDegree(string: String): Int = if (prefixMatches(string)) 1 else 0
  abstract fun cloneWithPrefix(prefix: String): PrefixMatcher
}

/** The weighers of a completion, in order: items are sorted by the first, ties by the next. */
class CompletionSorter private constructor(val weighers: List<LookupElementWeigher>) {
  fun weigh(weigher: LookupElementWeigher) = CompletionSorter(weighers + weigher)

  /** Puts [weigher] right after the one with id [afterId], or last when there is none. */
  fun weighAfter(afterId: String, vararg weigher: LookupElementWeigher): CompletionSorter {
    val index = weighers.indexOfFirst { it.id == afterId }
    if (index < 0) return CompletionSorter(weighers + weigher)
    return CompletionSorter(weighers.subList(0, index + 1) + weigher + weighers.subList(index + 1, weighers.size))
  }

  @Suppress("UNCHECKED_CAST")
  fun sort(items: Collection<LookupElement>): List<LookupElement> {
    val comparator = Comparator<LookupElement> { a, b ->
      for (w in weighers) {
        val wa = w.weigh(a) as Comparable<Any>?
        val wb = w.weigh(b) as Comparable<Any>?
        val c = when {
          wa == null && wb == null -> 0
          wa == null -> 1
          wb == null -> -1
          else -> wa.compareTo(wb)
        }
        if (c != 0) return@Comparator if (w.isNegated) -c else c
      }
      0
    }
    return items.sortedWith(comparator)
  }

  companion object {
    @JvmStatic fun emptySorter() = CompletionSorter(emptyList())
  }
}

/**
 * Where contributors put their variants: each added element that the prefix matcher accepts goes to
 * the completion with the sorter of this set. Sets made by the with... calls share the completion.
 */
open class CompletionResultSet private constructor(val prefixMatcher: PrefixMatcher, val sorter: CompletionSorter, private val shared: Shared) {
  private class Shared(val consumer: (LookupElement, CompletionSorter) -> Unit) {
    var stopped = false
  }

  constructor(prefixMatcher: PrefixMatcher, consumer: (LookupElement, CompletionSorter) -> Unit) :
    this(prefixMatcher, CompletionSorter.emptySorter(), Shared(consumer))

  val isStopped: Boolean get() = shared.stopped

  open fun addElement(element: LookupElement) {
    if (!shared.stopped && prefixMatcher.prefixMatches(element)) shared.consumer(element, sorter)
  }

  fun withPrefixMatcher(prefix: String) = withPrefixMatcher(prefixMatcher.cloneWithPrefix(prefix))
  fun withPrefixMatcher(matcher: PrefixMatcher) = CompletionResultSet(matcher, sorter, shared)
  fun withRelevanceSorter(sorter: CompletionSorter) = CompletionResultSet(prefixMatcher, sorter, shared)
  fun restartCompletionOnAnyPrefixChange() {}

  override fun toString() = "CompletionResultSet(prefix='${prefixMatcher.prefix}')"
}

/** An element with a priority; higher priorities are shown first by the sorters that read it. */
class PrioritizedLookupElement<T : LookupElement> private constructor(delegate: T, val priority: Double) : LookupElementDecorator<T>(delegate) {
  companion object {
    @JvmStatic fun withPriority(element: LookupElement, priority: Double): LookupElement = PrioritizedLookupElement(element, priority)
  }
}

object BaseCompletionLookupArranger {
  /** Put on an element to show it even when it matches the prefix only in the middle. */
  @JvmField val FORCE_MIDDLE_MATCH = Key.create<Any>("FORCE_MIDDLE_MATCH")
}

interface CompletionProcess {
  val isAutopopupCompletion: Boolean
}

/** A running completion: current while it collects variants and its lookup is shown. */
class CompletionProgressIndicator(val editor: Editor, val completionType: CompletionType, override val isAutopopupCompletion: Boolean) :
  CompletionProcess, Disposable {
  var lookup: LookupImpl? = null
  override fun dispose() = CompletionServiceImpl.completionFinished(this)
}

abstract class CompletionService {
  abstract val currentCompletion: CompletionProcess?

  companion object {
    @JvmStatic fun getCompletionService(): CompletionService = CompletionServiceImpl.instance
  }
}

/**
 * Runs completion in an editor: the contributors of the file's language fill the variants, sorted
 * and shown in a lookup that stays the current completion until it is hidden.
 */
open class CodeCompletionHandlerBase @JvmOverloads constructor(val completionType: CompletionType, invokedExplicitly: Boolean = true,
                                                               val autopopup: Boolean = false, synchronous: Boolean = true) {
  fun invokeCompletion(project: Project, editor: Editor, invocationCount: Int = 1) {
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: return
    CompletionServiceImpl.getCurrentCompletionProgressIndicator()?.let { Disposer.dispose(it) }
    val indicator = CompletionProgressIndicator(editor, completionType, autopopup)
    CompletionServiceImpl.completionStarted(indicator)
    val parameters = CompletionParameters(file, completionType, editor.caretModel.offset, if (autopopup) 0 else invocationCount, editor)
    val variants = LinkedHashMap<LookupElement, CompletionSorter>()
    val result = CompletionResultSet(CamelHumpMatcher("")) { element, sorter -> variants[element] = sorter }
    for (contributor in CompletionContributor.forParameters(parameters)) {
      if (result.isStopped) break
      contributor.fillCompletionVariants(parameters, result)
    }
    val items = variants.entries.groupBy({ it.value }, { it.key }).flatMap { (sorter, elements) -> sorter.sort(elements) }
    if (items.isEmpty() && autopopup) {
      Disposer.dispose(indicator)
      return
    }
    val lookup = LookupImpl(project, editor, items)
    lookup.sorters = variants
    indicator.lookup = lookup
    Disposer.register(lookup, indicator)
    lookup.show()
  }

  companion object {
    /** Put on the current item when it is inserted without showing the lookup. */
    @JvmField val DIRECT_INSERTION = Key.create<Boolean>("CodeCompletionHandlerBase.DIRECT_INSERTION")
  }
}

/** What an inserted element may read and change: the editor, the char that chose it and its range. */
class InsertionContext(val editor: Editor, val file: PsiFile?, val completionChar: Char, var startOffset: Int, var tailOffset: Int) {
  val project: Project get() = editor.project!!
  val document: Document get() = editor.document
  /** This host has no syntax tree to bring up to date. */
  fun commitDocument() {}
}
