/*
 * Acts as the frontend clipboard manager: writes go through ClipboardSynchronizer to the system
 * clipboard, and reads come back from it. Each write with string content bumps a version counter
 * and is recorded in a versioned log, so resetVersion can roll history back to an earlier version.
 * Listeners that implement ContentChangedListenerEx are told of content changes and of ownership
 * gained or lost. Other listener kinds are rejected with a logged error.
 */
package com.jetbrains.rdclient.copyPaste.cwm

import com.intellij.ide.ClipboardSynchronizer
import com.intellij.ide.CopyPasteManagerEx
import com.intellij.openapi.Disposable
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.ide.CutElementMarker
import com.intellij.util.EventDispatcher
import com.jetbrains.rd.ide.Log
import com.jetbrains.rd.ide.getStringContent
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

internal class FrontendCopyPasteManager :  CopyPasteManagerEx() {
    companion object {
        private val LOG = Logger.getInstance(FrontendCopyPasteManager::class.java)
        val frontendInstance: FrontendCopyPasteManager
            /**
             * The cast throws ClassCastException if the platform has a different CopyPasteManager
             * registered.
             */
            @JvmName("frontendInstance") get() = CopyPasteManager.getInstance() as FrontendCopyPasteManager
        fun getFrontendInstance() = frontendInstance
    }
    
    private val dispatcher: EventDispatcher<ContentChangedListenerEx> = EventDispatcher.create(
      ContentChangedListenerEx::class.java)

    /**
     * True from our last system clipboard write until lostOwnership. It decides whether
     * setContents reports recentTransferable as the old content.
     */
    private var ownContent = false
    private var recentTransferable: Transferable? = null
    private val clipboardLog = Log<Int, Transferable>("clipboard", -1)
    /**
     * Starts at -1 and advances only on string writes, so the first string write is stored under
     * version 0.
     */
    var version = -1
        private set

    /**
     * Reads the log entry for v before rolling history back to v, and makes that entry the recent
     * content.
     */
    fun resetVersion(v: Int) {
        version = v
        recentTransferable = clipboardLog.getValue(version)
        clipboardLog.rollbackHistoryToVersion(v)
    }
    
    fun updateLastKnownVersion(v: Int) {
        clipboardLog.updateLastKnownVersion(v)
    }
    
    /**
     * Called when another owner takes the system clipboard. It clears ownership, resets the
     * synchronizer's content and notifies listeners.
     */
    override fun lostOwnership(clipboard: Clipboard?, contents: Transferable?) {
        ownContent = false
        ClipboardSynchronizer.getInstance().resetContent()
        dispatcher.multicaster.lostOwnership()
    }
    
    override fun stopKillRings() {
        // Not implemented
    }

    override fun getContents(): Transferable? {
        return ClipboardSynchronizer.getInstance().contents
    }
    
    override fun <T : Any?> getContents(flavor: DataFlavor): T? {
        // Checks availability first, so an unavailable flavor yields null without calling getData.
        return if (areDataFlavorsAvailable(flavor))
            ClipboardSynchronizer.getInstance().getData(flavor) as T
        else
            null
    }

    override fun getAllContents(): Array<Transferable> {
        val contents = contents
        return if (contents != null) arrayOf(contents) else emptyArray()

    }

    override fun removeContent(t: Transferable?) {
        // Not implemented
    }

    override fun moveContentToStackTop(t: Transferable?) {
        // Not implemented
    }

    override fun addContentChangedListener(listener: CopyPasteManager.ContentChangedListener) {
        // Plain listeners are refused; only the ContentChangedListenerEx overload registers a
        // listener.
        LOG.error("Unsupported listener kind")
    }

    fun addContentChangedListener(listener: ContentChangedListenerEx, parentDisposable: Disposable) {
        dispatcher.addListener(listener, parentDisposable)
    }

    override fun addContentChangedListener(listener: CopyPasteManager.ContentChangedListener, parentDisposable: Disposable) {
        LOG.error("Unsupported listener kind")
    }

    override fun removeContentChangedListener(listener: CopyPasteManager.ContentChangedListener) {
        LOG.error("Unsupported listener kind")
    }

    override fun areDataFlavorsAvailable(vararg flavors: DataFlavor): Boolean {
        // An empty flavor list counts as unavailable without asking the synchronizer.
        return flavors.isNotEmpty() &&  ClipboardSynchronizer.getInstance().areDataFlavorsAvailable(*flavors)
    }

    override fun setContents(content: Transferable) {
        // Captured before the write. The previous content counts as old only while we still own
        // the clipboard; otherwise listeners get null.
        val oldTransferable = if (ownContent) recentTransferable else null

        val strValue = getStringContent(content)
        // Example: at version 3, a string write gives version 4, stored under key 4. Non-string
        // content leaves the version and the log unchanged but still reaches the clipboard and the
        // listeners.
        if (strValue != null) {
            version++
            recentTransferable = content
            clipboardLog.put(version, content)
        }
        
        setSystemClipboardContent(content)
        dispatcher.multicaster.contentChanged(oldTransferable, content)
    }

    private fun setSystemClipboardContent(content: Transferable) {
        // Ownership is marked and acquireOwnership fired only after the synchronizer receives the
        // content with this manager as owner.
        ClipboardSynchronizer.getInstance().setContent(content, this)
        ownContent = true
        dispatcher.multicaster.acquireOwnership()
    }

    override fun isCutElement(element: Any?): Boolean {
        return CutElementMarker.EP_NAME.extensionList.any { it.isCutElement(element) }
    }
}
