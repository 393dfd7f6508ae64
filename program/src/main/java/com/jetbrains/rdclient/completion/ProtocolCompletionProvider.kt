/*
 * Feeds completion items from a FrontendCompletionHost into the IDE lookup. addCompletions first
 * checks that the project, host and current completion exist and are alive. It then works out the
 * prefix and its casing, wraps the result set with a sorter from createCompletionConsumer, and
 * pulls items from the host, passing each through processItem. The sorter applies its weighers in
 * this order: a group value from groupByPrefixAndHints, backend priority, matching degree,
 * uppercase count, a leading "(" check, and an optional extension weigher. The first weigher
 * caches the degree under CachedScore and stores two Boolean flags on each element, which later
 * weighers and readers of the companion keys reuse.
 */
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.BaseCompletionLookupArranger
import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionService
import com.intellij.codeInsight.completion.CompletionSorter
import com.intellij.codeInsight.completion.PrioritizedLookupElement
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.intellij.codeInsight.lookup.LookupElementWeigher
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.LookupManagerImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.rd.doIfAlive
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.Ref
import com.intellij.psi.Weigher
import com.intellij.psi.WeigherExtensionPoint
import com.intellij.util.ProcessingContext
import com.jetbrains.rdclient.editors.getStartOffset
import com.jetbrains.rdclient.util.idea.hasMultipleEditPoints
import com.jetbrains.rider.model.CompletionItem
import com.jetbrains.rider.model.CompletionItemType
import com.jetbrains.rider.model.ScoringHint

open class ProtocolCompletionProvider(val owner: ProtocolCompletionContributor) : CompletionProvider<CompletionParameters>() {
  private val logger = owner.logger

  /**
   * Resolved on first use: the first "com.intellij.weigher" extension accepted by WeigherPredicate
   * is turned into its Weigher instance, or null when none is accepted, in which case the sorter
   * gets no extra weigher.
   */
  private val mlCompletionWeigher: Weigher<Any, Any>? by lazy {
    Extensions.getRootArea().getExtensionPoint<Any>("com.intellij.weigher").extensions()
      .filter { WeigherPredicate(it) }
      .findFirst()
      .map { WeigherExtensionPoint::class.java.cast(it) }
      .map<Weigher<Any, Any>>(WeigherExtensionPoint::getInstance)
      .orElse(null)
  }

  /**
   * One shared marker object, stored under FORCE_MIDDLE_MATCH on every element that processItem
   * sees.
   */
  private val forceMiddleMatch = Object()

  override fun addCompletions(params: CompletionParameters, context: ProcessingContext, initialResultSet: CompletionResultSet) {
    if (logger.isTraceEnabled) logger.trace("start contributor #${owner.completionId.incrementAndGet()}.")

    val editor = params.editor
    val project = editor.project ?: return
    val completionHost = FrontendCompletionHost.tryGetInstance(project) ?: return

    val psiFile = params.originalFile

    val completion = CompletionService.getCompletionService().currentCompletion
    // Nothing is added unless the current completion is a Disposable that is not yet disposed,
    // since its lifetime bounds the host consumption below.
    val disposable = completion as? Disposable ?: return
    if (Disposer.isDisposed(disposable)) return

    disposable.doIfAlive {
      // This lifetime is nested under the completion's disposable and is handed to consumeItems.
      val hostLifetime = disposable.defineNestedLifetime().lifetime

      // prefix is a part of string that we should replace, what is it actually?
      var offset = params.offset
      // With several edit points the start offset is always used; with a single one it is used
      // only when there is a selection, otherwise the caret offset from params stays.
      if (!editor.hasMultipleEditPoints()) {
        if (params.editor.selectionModel.hasSelection()) {
          offset = params.editor.getStartOffset()
        }
      }
      else {
        offset = params.editor.getStartOffset()
      }

      // When the editor carries no custom filter, every protocol item passes.
      val filter = params.editor.getUserData(ProtocolCompletionContributor.passesCustomFilter) ?: { _: ProtocolLookupItemBase -> true }
      // An invocation count of zero is passed as the trusted-lookup-string flag.
      val trustedLookupString = params.invocationCount == 0
      val prefix = FrontendCompletionHost.getInstance(psiFile.project).getCompletionPrefix(offset, params.editor.document, psiFile,
                                                                                           completionHost.currentSessionOffset, params.editor,
                                                                                           trustedLookupString)

      if (owner.shouldStopOnPrefix(prefix)) return@doIfAlive

      val matcher = CamelHumpMatcher(prefix)

      // inspect the casing of the prefix to choose grouping hints
      var allSmallLetters = true
      var onlyFirstLetterIsCapital = false
      var hasLowerCase = false
      var isCamel = false

      // Example traces: "Foo" gives allSmallLetters false, onlyFirstLetterIsCapital true, isCamel
      // true. "FB" leaves isCamel false after the last check, because it has no lowercase letter.
      // "fooBar" sets isCamel false because a capital follows a lowercase letter. An empty prefix
      // keeps allSmallLetters true and both other flags false.
      for (i in 0 until prefix.length) {
        val ch = prefix[i]
        if (Character.isUpperCase(ch)) {
          allSmallLetters = false
          onlyFirstLetterIsCapital = i == 0
          isCamel = if (i == 0) {
            true
          }
          else {
            !hasLowerCase && isCamel
          }
        }
        else {
          hasLowerCase = true
        }
      }
      // isCamel survives only if the prefix starts with capitals, has no capital after a lowercase
      // letter, and contains a lowercase letter, as in "FBar".
      isCamel = isCamel && hasLowerCase

      if (logger.isTraceEnabled) {
        logger.trace("prefix is '$prefix'")
      }

      // isCamel reaches the sorter as casingIsDescendant.
      val resultSet = createCompletionConsumer(initialResultSet, prefix, matcher, allSmallLetters, onlyFirstLetterIsCapital, isCamel, params)

      val indicator = CompletionService.getCompletionService().currentCompletion

      if (indicator != null) {
        val active = LookupManagerImpl.getActiveLookup(params.editor) as? LookupImpl
        logger.trace("isAutopopupCompletion: ${indicator.isAutopopupCompletion}. lookup: ${active.hashCode()}")
        // The same Ref is passed on every call, so consumeItems can keep its position between
        // calls; the loop repeats while it returns true.
        val index = Ref(0)
        while (completionHost.consumeItems(resultSet, hostLifetime, index) { item ->
            processItem(item, prefix, filter)
          }) {
          logger.trace("Items have passed to lookup engine.")
        }
        // With an empty prefix, processItem hides template items and "#" items, so completion is
        // restarted on the first typed character to let them appear.
        if (prefix.isEmpty()) {
          initialResultSet.restartCompletionOnAnyPrefixChange()
        }
        if (logger.isTraceEnabled) logger.trace("contributor has finished its job. $resultSet")
      }
    }
  }

  /***
   * @return true if the item may be shown for the given prefix, false otherwise
   */
  protected open fun processItem(lookupElement: LookupElement, prefix: String, customFilter: (ProtocolLookupItemBase) -> Boolean): Boolean {
    // The marker is set before the protocol check, so elements that are not protocol items get it
    // too.
    lookupElement.putUserData(BaseCompletionLookupArranger.FORCE_MIDDLE_MATCH, forceMiddleMatch)
    // Elements that are not protocol items are always shown.
    val protocolItemBase = lookupElement.tryGetProtocolItem() ?: return true

    if (!customFilter(protocolItemBase)) return false

    val isTemplateItem = protocolItemBase.completionItem.itemType == CompletionItemType.TemplateItem

    /***
     * Template items and items starting with a "#" are not shown until the first letter is typed by the user
     */
    if (prefix.isEmpty() && (lookupElement.lookupString.startsWith("#") || isTemplateItem)) return false
    // Template items also need a case-insensitive prefix match: prefix "fo" keeps "For" and drops
    // "Foreach2" only if it does not start with "fo".
    if (isTemplateItem && !lookupElement.lookupString.startsWith(prefix, true)) return false

    return true
  }

  protected open fun createCompletionConsumer(initialResultSet: CompletionResultSet,
                                              prefix: String,
                                              camelHumpMatcher: CamelHumpMatcher,
                                              allSmallLetters: Boolean,
                                              onlyFirstLetterIsCapital: Boolean,
                                              casingIsDescendant: Boolean,
                                              params: CompletionParameters): CompletionResultSet {
    val resultSet = initialResultSet.withPrefixMatcher(prefix)
    // Each weigher breaks ties left by the previous one, and smaller values sort earlier, which is
    // why the better groups get more negative numbers.
    val sorter = CompletionSorter.emptySorter()
      .weigh(object : LookupElementWeigher("mostRelevantItems") {
        override fun weigh(item: LookupElement): Double {
          // Elements without a protocol item or completion item fall into the same -1.0 group as
          // the default.
          val protocolItemBase = item.tryGetProtocolItem() ?: return -1.0

          val completionItem = protocolItemBase.completionItem ?: return -1.0

          val score = ProtocolCompletionContributor.getBestMatchingDegree(item, camelHumpMatcher, completionItem)
          // The degree is cached for the matcherPriority weigher, so it is not computed twice for
          // the same prefix.
          item.putUserData(CachedScore, score)

          return groupByPrefixAndHints(score, item, allSmallLetters, onlyFirstLetterIsCapital, prefix, completionItem, casingIsDescendant)
        }

        // Prefix-dependent, so the weight is recomputed when the typed prefix changes.
        override fun isPrefixDependent(): Boolean = true
      })
      .weighAfter("mostRelevantItems", object : LookupElementWeigher("backendPriority") {
        override fun weigh(item: LookupElement): Double {
          return when {
            // Priority is negated so that higher backend priority sorts earlier; a decorator is
            // unwrapped one level to find it.
            item is PrioritizedLookupElement<*> -> -item.priority
            item is LookupElementDecorator<*> && item.delegate is PrioritizedLookupElement<*> -> -(item.delegate as PrioritizedLookupElement<*>).priority
            else -> -0.0
          }
        }
      })
      .weighAfter("backendPriority", object : LookupElementWeigher("matcherPriority") {

        override fun weigh(item: LookupElement): Int {
          // This reuses the degree stored by mostRelevantItems when present, and otherwise
          // computes it the same way.
          val cached = item.getUserData(CachedScore)
          if (null != cached) return cached

          val protocolItemBase = item.tryGetProtocolItem() ?: return -1

          val completionItem = protocolItemBase.completionItem ?: return -1

          return ProtocolCompletionContributor.getBestMatchingDegree(item, camelHumpMatcher, completionItem)
        }

        override fun isPrefixDependent(): Boolean = true
      })
      .weighAfter("matcherPriority", object : LookupElementWeigher("lessHumpsPriority") {
        // Fewer uppercase letters sort earlier: "getValue" weighs 1, "GetValueAsync" weighs 3.
        override fun weigh(item: LookupElement): Int {
          val lookupString: String = item.lookupString
          var res = 0
          for (ch in lookupString) {
            if (Character.isUpperCase(ch)) {
              res++
            }
          }
          return res
        }

        override fun isPrefixDependent(): Boolean = false
      })
      .weighAfter("lessHumpsPriority", object : LookupElementWeigher("shorterLambdas") {
        override fun weigh(item: LookupElement): Int {
          val lookupString = item.lookupString
          // Lookup strings starting with "(" weigh 0, and all others weigh -1, so parenthesised
          // items sort after the rest.
          if (lookupString.startsWith("(")) {
            return 0
          }
          else {
            return -1
          }
        }

        override fun isPrefixDependent(): Boolean = false
      })
    // The extension weigher is appended last only when one was found, and it builds a
    // CompletionLocation from params on every call.
    val weighAfterSorter = mlCompletionWeigher?.let { mlWeigher ->
      sorter.weighAfter("shorterLambdas", object : LookupElementWeigher(MlCompletionWeigherId) {
        override fun weigh(element: LookupElement): Comparable<Any>? {
          val location = CompletionLocation(params)
          return mlWeigher.weigh(element, location)
        }
      })
    } ?: sorter

    return resultSet.withRelevanceSorter(weighAfterSorter)
  }

  /**
   * Returns a group value where lower is better; the first matching check wins. A more negative
   * degree means a closer match, judging by the thresholds. Items with a positive statsScore that
   * match well get -4.0 minus statsScore/50, so a statsScore of 100 gives -6.0, ahead of the -5.0
   * groups.
   */
  fun groupByPrefixAndHints(degree: Int, element: LookupElement, allSmallLetters: Boolean,
                            onlyFirstLetterIsCapital: Boolean, prefix: String,
                            completionItem: CompletionItem, casingIsDescendant: Boolean): Double {

    val lookupStringEqualsPrefixIgnoreCase = element.lookupString.equals(prefix, true)
    // Both flags are stored on the element before any early return, so they are set for every
    // protocol item weighed.
    element.putUserData(LookupStringEqualsPrefixKey, lookupStringEqualsPrefixIgnoreCase)
    val lookupString = element.lookupString
    val lookupStartsWithPrefixIgnoreCase = lookupString.startsWith(prefix, true)
    element.putUserData(LookupStringStartsWithPrefixKey, lookupStartsWithPrefixIgnoreCase)

    val hints = completionItem.scoringHints

    // Obsolete items always land in -0.2, after the default -1.0 group, whatever their degree.
    if (hints.contains(ScoringHint.Obsolete)) return -0.2

    // Example: degree -1100 gives -5.0 + (-48)/100 = -5.48, so closer fields, parameters and
    // locals sort further ahead.
    if (degree <= -1052 && hints.contains(ScoringHint.FieldsParamsLocals)) return -5.0 + (degree + 1052).toDouble() / 100

    if ((degree <= -1000) && hints.contains(ScoringHint.Blessed)) return -5.0

    // well matched items with a positive stats score are grouped by that score
    if ((degree <= -1150 || (lookupStartsWithPrefixIgnoreCase && degree <= -1000)) && completionItem.statsScore > 0) return -4.0 - completionItem.statsScore.toFloat() / 50

    // Case-insensitive exact matches of the prefix with degree below -1001.
    if (degree < -1001 && lookupStringEqualsPrefixIgnoreCase) return -3.5

    if ((degree <= -1100) && lookupStartsWithPrefixIgnoreCase && casingIsDescendant) return -3.3

    // Light items qualify for -3.0 only when their lookup string has no space.
    if ((degree <= -1100) && hints.contains(ScoringHint.LightItem))
      if (!lookupString.contains(' ')) return -3.0

    if ((degree <= -1000) && hints.contains(ScoringHint.FieldsParamsLocals) && allSmallLetters)
      return -2.5

    if ((degree <= -1000) && lookupStartsWithPrefixIgnoreCase && allSmallLetters && hints.contains(ScoringHint.LightItem)) return -2.0

    // Unlike the earlier checks, this start match is case-sensitive, and it combines with a prefix
    // whose only capital is its first letter.
    val startsWithPrefix = lookupString.startsWith(prefix, false)
    val typingHint = startsWithPrefix && onlyFirstLetterIsCapital
    if ((degree <= -1000) && typingHint) return -2.0

    // Postfix templates with an empty prefix get -0.5, behind the default -1.0 group.
    if (completionItem.itemType == CompletionItemType.PostfixTemplate) {
      if (prefix.isEmpty()) return -0.5
    }

    return -1.0
  }

  companion object {
    private const val MlCompletionWeigherId = "ml_weigh"
    /**
     * Holds the degree computed by mostRelevantItems so that matcherPriority can reuse it.
     */
    private val CachedScore = Key.create<Int>("CachedItemScore")

    /**
     * Set on each weighed element by groupByPrefixAndHints, from case-insensitive comparisons of
     * its lookup string with the prefix.
     */
    val LookupStringEqualsPrefixKey: Key<Boolean> = Key.create<Boolean>("ML_feature_lookupStringEqualsPrefix")
    val LookupStringStartsWithPrefixKey: Key<Boolean> = Key.create<Boolean>("ML_feature_lookupStringStartsWithPrefixKey")
  }
}
