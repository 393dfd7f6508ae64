package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.jetbrains.rider.model.HighlighterModel
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.xml.util.XmlStringUtil

fun String.escapeString() = XmlStringUtil.escapeString(this)

fun String.wrapInHtml(): String = XmlStringUtil.wrapInHtml(this)

/**
 * "\r\n" is replaced first so that a CRLF pair becomes one <br> with no stray "\r" left over.
 */
fun String.escapeNewLines(): String = replace("\r\n", "<br>").replace("\n", "<br>")

/**
 * Documents with no backing file get a fixed placeholder name.
 */
fun prettyPrint(highlighter: RangeHighlighter) = highlighter.prettyPrint()

fun prettyPrint(model: HighlighterModel) = model.prettyPrint()

fun Document.presentableName(): String =
  FileDocumentManager.getInstance().getFile(this)?.presentableName ?: "IN_MEMORY_DOCUMENT"
