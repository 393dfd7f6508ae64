package com.jetbrains.rdclient.actions

/**
 * Mixed strategies such as BackendFirst report both sides as involved.
 */
sealed class ActionCallStrategy {
  val isBackendOnly get() = this is BackendOnly
  val isFrontendOnly get() = this == FrontendOnly

  /**
   * this method in tandem with [isFrontendInvolved] guarantees that at least one of them returns true
   */
  val isBackendInvolved get() = this != FrontendOnly

  /**
   * this method in tandem with [isBackendInvolved] guarantees that at least one of them returns true
   */
  val isFrontendInvolved get() = this !is BackendOnly
}
