/*
 * Represents a usage-tree group node built from one front-end usage and a grouping rule id. Its
 * text is the model's group text, made relative to the parent group and cut to a range of levels.
 * Equality and hashing use only the text. Ordering also uses text, except when alphabetical
 * sorting is off, both usages are mergeable and the File rule is enabled: then groups in the same
 * document are ordered by merged offset. Navigation goes through the usage, which fires it on the
 * usage list with this group's rule id.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.project.Project
import com.intellij.openapi.vcs.FileStatus
import com.intellij.usages.UsageGroup
import com.intellij.usages.UsageView
import com.intellij.usages.UsageViewSettings
import com.jetbrains.rd.util.reactive.hasTrueValue
import com.jetbrains.rd.util.reactive.valueOrThrow
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdUsageBase
import com.jetbrains.rider.model.RdUsageGroupNavigationData
import javax.swing.Icon

/**
 * If the model has no text for the requested level range, the text defaults to the rule id itself.
 */
class FrontendUsageGroup(
  val project: Project,
  val usagesModel: FindUsagesModel,
  val usage: FrontendUsageBase,
  val groupingRuleId: String,
  val iconHost: FrontendIconHost,
  startLevel: Int,
  endLevel: Int,
  val isNavigatable: Boolean,
  val priorityDependsOnUsages: Boolean,
  var text: String = usage.getGroupText(usagesModel, groupingRuleId, startLevel, endLevel) ?: groupingRuleId
) : UsageGroup, DataProvider {

  override fun update() = Unit

  override fun isValid() = true

  override fun getFileStatus(): FileStatus? = null

  override fun getText(view: UsageView?) = text
  override fun toString() = text

  override fun getIcon(isOpen: Boolean): Icon? {
    return usage.getGroupIcon(groupingRuleId)?.let { iconHost.toIdeaIcon(it) }
  }

  override fun navigate(requestFocus: Boolean) {
    usage.navigateToGroup(createNavigationData(requestFocus))
  }

  /**
   * isValid always returns true, so only isNavigatable decides whether navigation is allowed.
   */
  override fun canNavigate() = isNavigatable && isValid()

  override fun canNavigateToSource() = isNavigatable && isValid()

  private fun createNavigationData(requestFocus: Boolean) = RdUsageGroupNavigationData(usage.index, groupingRuleId, requestFocus)

  private val isAlphabeticalOrder get() = UsageViewSettings.instance.isSortAlphabetically

  override fun compareTo(other: UsageGroup?): Int {
    when (other) {
      is FrontendUsageGroup -> {
        val textCompare = text.compareTo(other.text)
        if (textCompare == 0) // If grouping is according to one rule, the same texts can be only in equal elements.
          return 0

        if (!isAlphabeticalOrder) {
          // Offset ordering applies only when both usages are mergeable and this group asks for
          // usage-based priority.
          if (other.usage is FrontendMergeableUsage && usage is FrontendMergeableUsage && priorityDependsOnUsages) {
            // The File rule is found by its name among the enabled grouping rules; valueOrThrow
            // requires the rules to be set already.
            val isFileRuleEnabled = usagesModel.groupingRules.valueOrThrow.items.any { it.enabled.hasTrueValue && it.groupingRuleName == "File" }
            if (isFileRuleEnabled) {
              val fileCompare = usage.position.documentMoniker.compareTo(other.usage.position.documentMoniker)
              if (fileCompare == 0) {
                // Offsets are subtracted: with 120 against 80 the result is 40, so this group
                // sorts after the other one.
                return usage.mergedOffset - other.usage.mergedOffset
              }
            }
          }
        }
        // Different documents, or any case not covered above, fall back to plain text order.
        return textCompare
      }
      is FrontendStubUsageGroup -> {
        return text.compareTo(other.text)
      }
      else -> return -1
    }
  }

  /**
   * Equality matches the zero case of compareTo, and hashCode uses the same text, so equal groups
   * hash alike across both group kinds.
   */
  override fun equals(other: Any?): Boolean {
    return when (other) {
      is FrontendUsageGroup ->
        text == other.text
      is FrontendStubUsageGroup ->
        text == other.text
      else -> false
    }
  }

  override fun hashCode(): Int {
    return text.hashCode()
  }

  override fun getData(dataId: String): Any? {
    return when {
      CommonDataKeys.NAVIGATABLE.`is`(dataId) -> this
      else -> null
    }
  }
}

/**
 * Returns the group text relative to its parent group, limited to the levels from startLevel up to endLevel
 * */
fun FrontendUsageBase.getGroupText(findUsagesModel: FindUsagesModel, groupingRuleId: String, startLevel: Int, endLevel: Int): String? {
  return this.model.getRelativeGroupText(findUsagesModel, groupingRuleId, startLevel, endLevel)
}

fun RdUsageBase.getRelativeGroupText(findUsagesModel: FindUsagesModel, groupingRuleId: String, startLevel: Int, endLevel: Int): String? {
  // The parent is looked up among the ids of the enabled rules; when no parent is found, the
  // prefix to strip is empty.
  val parentGroup = getParentGroup(findUsagesModel.getEnabledRules().map { it.id }, groupingRuleId)
  val parentName = parentGroup?.text ?: ""
  val text = this.getGroup(groupingRuleId)?.text?.let {
    when {
      // Strips the parent name plus its backslash separator: with parent A, the text A\B\C becomes
      // B\C; the next branch also accepts a space before the backslash.
      it.startsWith("$parentName\\") -> it.substring(parentName.length + 1).trim()
      it.startsWith("$parentName \\") -> it.substring(parentName.length + 2).trim()
      else -> it
    }
  }
  val textSplit = text?.split('\\')
  return when {
    textSplit == null -> null
    // Levels are the backslash-separated segments from startLevel up to endLevel (exclusive), with
    // the end capped at the segment count. For B\C\D, levels 1 to 2 give C, and a startLevel of 3
    // or more gives null.
    startLevel < textSplit.count() -> textSplit
            .subList(startLevel, minOf(textSplit.count(), endLevel))
            .joinToString(separator = "\\")
    else -> null
  }
}
