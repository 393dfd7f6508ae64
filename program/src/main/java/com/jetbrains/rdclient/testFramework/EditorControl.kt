/*
 * Types text into an editor character by character, pumping messages for the given latency after
 * each one.
 */
package com.jetbrains.rdclient.testFramework

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.jetbrains.rdclient.util.idea.pumpMessages
import java.time.Duration

fun Editor.typeWithLatency(string: CharSequence, latency: Duration = Duration.ofMillis(1)) {
  frameworkLogger.info("Type with latency (${latency.toMillis()} ms): '$string'")

  for (c in string) {
    (this as EditorImpl).type(c.toString())
    pumpMessages(latency)
  }
}
