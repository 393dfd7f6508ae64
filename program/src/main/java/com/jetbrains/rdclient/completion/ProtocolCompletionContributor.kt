package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.util.Key
import com.jetbrains.rider.model.CompletionItem
import java.util.concurrent.atomic.AtomicInteger

/**
 * Offers the items of the backend's completion session, for every completion type and place.
 * Registered at runtime for each language the backend handles.
 */
class ProtocolCompletionContributor : CompletionContributor() {
    val logger = Logger.getInstance(ProtocolCompletionContributor::class.java)

    /**
     * Counts the contributor's runs, for the trace.
     */
    val completionId = AtomicInteger()

    init {
        extend(null, AcceptEverythingCompletionPattern(), ProtocolCompletionProvider(this))
    }

    /**
     * A prefix spanning whitespace is no identifier, so there is nothing to complete.
     */
    fun shouldStopOnPrefix(prefix: String): Boolean = prefix.any { it.isWhitespace() }

    companion object {
        /**
         * An editor's own filter of backend items; items it refuses are not shown.
         */
        val passesCustomFilter: Key<(ProtocolLookupItemBase) -> Boolean> = Key.create("ProtocolCompletionContributor.passesCustomFilter")

        /**
         * The best degree to which the matcher matches the element's strings or the item's text,
         * negated so that better matches get lower values (0 for no match).
         */
        fun getBestMatchingDegree(element: LookupElement, matcher: CamelHumpMatcher, item: CompletionItem): Int =
            -((element.allLookupStrings + item.shortText).maxOfOrNull { matcher.matchingDegree(it) } ?: 0)
    }
}
