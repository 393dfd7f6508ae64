/*
 * Value record of one document edit: old and new fragments, new offset, prior timestamp, and
 * whether the whole text was replaced.
 */
package com.jetbrains.rdclient.completion

import com.intellij.openapi.editor.Document

internal data class MyChange(val document: Document,
                             val newOffset: Int,
                             val oldFragment: CharSequence,
                             val newFragment: CharSequence,
                             val oldTimeStamp: Long,
                             val wholeTextReplaced: Boolean)
