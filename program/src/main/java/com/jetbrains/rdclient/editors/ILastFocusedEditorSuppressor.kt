package com.jetbrains.rdclient.editors

import com.jetbrains.rd.util.lifetime.Lifetime

/**
 * Suppresses changes of the last focused editor.
 *
 * A lifetime is provided with each request so that the suppression can be tied to it.
 */
interface ILastFocusedEditorSuppressor {

  /**
   * Requests a suppression of updates to the last focused editor for the given lifetime.
   *
   * @return True if suppression is now started, False otherwise.
   */
  fun suppressForLastFocusedEditorChanges(lifetime: Lifetime, reason: String): Boolean

  /**
   * Releases any active suppression of last focused editor changes.
   *
   * @return True if a suppression was released, otherwise False.
   */
  fun forceReleaseSuppressionForLastFocusedEditor(reason: String): Boolean

  /**
   * Returns True if suppression requests are allowed at this time, otherwise False.
   */
  fun getMaySuppress(): Boolean

  /**
   * Vetoes suppression for the given lifetime and reason.
   */
  fun vetoSuppression(lifetime: Lifetime, reason: String)
}
