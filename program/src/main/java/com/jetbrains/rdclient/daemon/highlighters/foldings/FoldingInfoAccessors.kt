/*
 * Reads a highlighter's folding info, kept in its user data.
 */
package com.jetbrains.rdclient.daemon.highlighters.foldings

import com.intellij.openapi.editor.markup.RangeHighlighter

fun RangeHighlighter.getFoldingInfo(): FoldingInfo? = foldingInfo
