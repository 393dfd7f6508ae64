package com.jetbrains.rdclient.actions

/**
 * Mixed strategies such as BackendFirst report both sides as involved.
 */
sealed class ActionCallStrategy {
  val isBackendOnly get() = this is BackendOnly
  val isFrontendOnly get() = this == FrontendOnly

  /**
   * this property in tandem with [isFrontendInvolved] guarantees that at least one of them is true
   */
  val isBackendInvolved get() = this != FrontendOnly

  /**
   * this property in tandem with [isBackendInvolved] guarantees that at least one of them is true
   */
  val isFrontendInvolved get() = this !is BackendOnly
}
