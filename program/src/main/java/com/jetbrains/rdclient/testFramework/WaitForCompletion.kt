/*
 * Waits in a test until an editor's active completion lookup shows the expected items, and fails
 * with a readable dump if they never appear. waitLookupItems re-runs a predicate while pumping
 * events until it passes or the timeout expires. On failure it builds a message listing the
 * missing items, closes the lookup and fails. dumpLookup prints the selected item, its prefix and
 * one line per item from getLookupElementWeights.
 */
package com.jetbrains.rdclient.testFramework

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupManager
import com.intellij.codeInsight.lookup.impl.LookupImpl
import com.intellij.codeInsight.lookup.impl.LookupManagerImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.text.StringUtil
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.completion.tryGetProtocolItem
import com.jetbrains.rdclient.util.idea.waitAndPump
import java.time.Duration
import kotlin.test.fail

/**
 * The first entry of items is the expected selection. With an empty items array and no exact
 * match, the wait passes once any lookup with at least one item is open.
 */
fun EditorImpl.waitLookupItems(items: Array<String> = arrayOf(), checkExactMatch: Boolean = false, itemShouldBeSelected: Boolean = false, timeout: Duration = Duration.ofSeconds(15)){
    val selected = items.firstOrNull()
    val checkAssert = checkAssert@{
        val lookup = LookupManagerImpl.getActiveLookup(this) ?: return@checkAssert false
        val lookupResult = lookup.items.map { it.lookupString }
        val currentItem = lookup.currentItem
        // Exact match only compares counts here and relies on the containment check below;
        // expecting [a, b] against a lookup of [a, b, c] fails on 2 vs 3.
        if(checkExactMatch && items.size != lookupResult.size) false
        else if (itemShouldBeSelected && selected != null && currentItem != null && currentItem.lookupString != selected) false
        else if (lookupResult.isNotEmpty()) {
            // Each expected string must appear among the lookup strings, in any order.
            items.all { lookupResult.contains(it) }
        }
        else false
    }
    try{
        frameworkLogger.info("Start waiting for lookup items")
        // waitAndPump keeps pumping and re-checking the predicate, and throws on timeout; the
        // catch below turns that into a test failure.
        waitAndPump(Lifetime.eternal, checkAssert , timeout = timeout) { "Waiting for lookup or lookup items to appear" }
        // The non-null assertion holds because the predicate only returns true when an active
        // lookup exists.
        val lookup = LookupManagerImpl.getActiveLookup(this)!!
        frameworkLogger.info("Lookup items are present.\nLookup hashcode ${lookup.hashCode()}\n ItemsCount:${lookup.items.size}")
    }
    catch (t: Throwable){
        // Built only on failure. The missing items are the expected strings that match no lookup
        // string.
        val messageLookup: () -> String = {
            val lookup  = LookupManager.getInstance(project!!).activeLookup
            if(lookup !is LookupImpl) "Lookup is not present"
            else "Missing items in lookup: [${items.filter { name -> lookup.items.map { it.lookupString }.none { name == it}  }.joinToString()}]\n" +
                    "Expected ${if(checkExactMatch) "exact" else ""} lookup items: [${items.joinToString()}]" +
                    ",\nbut found:\n${dumpLookup(lookup)}"
        }
        val message = "${t}:\n${messageLookup()}"
        // The message is built before this call because it reads the lookup's items; the lookup is
        // closed before fail throws.
        LookupManager.getInstance(project!!).hideActiveLookup()
        fail(message)
    }
}

fun dumpLookup(activeLookup: LookupImpl): String {
    return buildString {
        appendLine("Lookup dump:")

        val selectedElement = activeLookup.currentItem
        appendLine("selected: '$selectedElement'")

        selectedElement?.let { item ->
            appendLine("prefix: '${activeLookup.itemPattern(item)}'")
        }

        getLookupElementWeights(activeLookup, false).forEach { appendLine(it) }
    }
}

private fun getLookupElementWeights(lookup: LookupImpl, hideSingleValued: Boolean): List<String> {
    val weights = ArrayList<String>()

    // Maps each comparable element to its name and value weight pairs.
    var lookupElements = lookup.getRelevanceObjects(lookup.items, hideSingleValued)
    if (lookupElements.isEmpty() && lookup.items.isNotEmpty()) {
        // There are no comparable items, so lets print weights for all of the items
        val map = LinkedHashMap<LookupElement, List<Pair<String, Any>>>()
        for (lookupElement in lookup.items) {
            map[lookupElement] = ArrayList()
        }
        lookupElements = map
    }
    for ((key, value) in lookupElements) {
        val resharperPriority = key.tryGetProtocolItem()?.completionItem?.priority
        // Gives lines such as "foo<TAB>a=1, b=2, R#priority=null", where the priority is null if
        // the element carries no protocol item.
        weights.add(key.lookupString + "\t" + StringUtil.join(value, { pair -> pair.first.toString() + "=" + pair.second }, ", ") + ", R#priority=" + resharperPriority)
    }
    return weights
}
