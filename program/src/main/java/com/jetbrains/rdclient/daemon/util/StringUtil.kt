/*
 * Extensions for HTML escaping and wrapping, converting newlines, naming documents, and delegating
 * highlighter pretty-printing.
 */
package com.jetbrains.rdclient.daemon.util

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.markup.RangeHighlighter
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.xml.util.XmlStringUtil
import com.jetbrains.rider.model.HighlighterModel

fun String.escapeString() = XmlStringUtil.escapeString(this)

fun String.wrapInHtml(): String = XmlStringUtil.wrapInHtml(this)

/**
 * "\r\n" is replaced first so that a Windows line break becomes one <br> rather than two.
 */
fun String.escapeNewLines(): String = replace("\r\n", "<br>").replace("\n", "<br>")

/**
 * A document with no backing file gets the fixed name "IN_MEMORY_DOCUMENT".
 */
fun Document.presentableName(): String =
  FileDocumentManager.getInstance().getFile(this)?.presentableName ?: "IN_MEMORY_DOCUMENT"

fun prettyPrint(highlighter: RangeHighlighter) = highlighter.prettyPrint()

fun prettyPrint(model: HighlighterModel) = model.prettyPrint()
