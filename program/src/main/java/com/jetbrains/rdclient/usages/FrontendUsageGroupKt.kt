package com.jetbrains.rdclient.usages

import com.jetbrains.rider.model.FindUsagesModel
import com.jetbrains.rider.model.RdUsageBase

/**
 * Returns the group text relative to its parent group, limited to the levels from startLevel up to endLevel
 * */
fun FrontendUsageBase.getGroupText(findUsagesModel: FindUsagesModel, groupingRuleId: String, startLevel: Int, endLevel: Int): String? {
  return this.model.getRelativeGroupText(findUsagesModel, groupingRuleId, startLevel, endLevel)
}

fun RdUsageBase.getRelativeGroupText(findUsagesModel: FindUsagesModel, groupingRuleId: String, startLevel: Int, endLevel: Int): String? {
  val parentGroup = getParentGroup(findUsagesModel.getEnabledRules().map { it.id }, groupingRuleId)
  // Without a parent the name is empty, so only a leading backslash is stripped.
  val parentName = parentGroup?.text ?: ""
  val text = this.getGroup(groupingRuleId)?.text?.let {
    when {
      it.startsWith("$parentName\\") -> it.substring(parentName.length + 1).trim()
      it.startsWith("$parentName \\") -> it.substring(parentName.length + 2).trim()
      else -> it
    }
  }
  // Example: parent "A", text "A\B\C" gives "B\C". Levels 1 to 5 then give "C", with endLevel
  // capped at the segment count. A startLevel at or past the count gives null.
  val textSplit = text?.split('\\')
  return when {
    textSplit == null -> null
    startLevel < textSplit.count() -> textSplit
            .subList(startLevel, minOf(textSplit.count(), endLevel))
            .joinToString(separator = "\\")
    else -> null
  }
}
