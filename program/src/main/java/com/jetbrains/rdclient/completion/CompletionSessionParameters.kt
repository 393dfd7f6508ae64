/*
 * Bundles a completion session's type and auto-popup flag with an optional prefix and host, both
 * defaulting to null.
 */
package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.completion.CompletionType

data class CompletionSessionParameters(val type: CompletionType, val isAutoPopup: Boolean, val prefix: String? = null, val customHost: String? = null)
