/*
 * Extends the clipboard content listener with callbacks for gaining and losing clipboard
 * ownership.
 */
package com.jetbrains.rdclient.copyPaste.cwm

import com.intellij.openapi.ide.CopyPasteManager

internal interface ContentChangedListenerEx : CopyPasteManager.ContentChangedListener {
    fun lostOwnership()
    fun acquireOwnership()
}
