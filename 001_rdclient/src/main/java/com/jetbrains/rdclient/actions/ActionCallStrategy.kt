package com.jetbrains.rdclient.actions

/**
 * Mixed strategies such as BackendFirst report both sides as involved.
 */
sealed class ActionCallStrategy {
  fun isBackendOnly() = this is BackendOnly
  fun isFrontendOnly() = this == FrontendOnly

  /**
   * this method in tandem with [isFrontendInvolved] guarantees that at least one of them returns true
   */
  fun isBackendInvolved() = this != FrontendOnly

  /**
   * this method in tandem with [isBackendInvolved] guarantees that at least one of them returns true
   */
  fun isFrontendInvolved() = this !is BackendOnly
}
