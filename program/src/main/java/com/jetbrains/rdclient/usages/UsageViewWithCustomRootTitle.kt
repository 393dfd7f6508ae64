package com.jetbrains.rdclient.usages

/**
 * A usage view that names the root of its tree itself.
 */
interface UsageViewWithCustomRootTitle {
  val customTitle: String?
}
