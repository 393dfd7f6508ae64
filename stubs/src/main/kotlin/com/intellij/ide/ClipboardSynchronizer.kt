// Stand-in for the IDE host's clipboard access: the system clipboard when there is one, else a
// clipboard of this process.
package com.intellij.ide

import java.awt.GraphicsEnvironment
import java.awt.Toolkit
import java.awt.datatransfer.Clipboard
import java.awt.datatransfer.ClipboardOwner
import java.awt.datatransfer.DataFlavor
import java.awt.datatransfer.Transferable

class ClipboardSynchronizer {
  private val clipboard: Clipboard =
    if (GraphicsEnvironment.isHeadless()) Clipboard("local") else try { Toolkit.getDefaultToolkit().systemClipboard } catch (e: Exception) { Clipboard("local") }

  val contents: Transferable? get() = try { clipboard.getContents(this) } catch (e: IllegalStateException) { null }

  fun areDataFlavorsAvailable(vararg flavors: DataFlavor): Boolean = flavors.any { contents?.isDataFlavorSupported(it) == true }

  fun getData(flavor: DataFlavor): Any? = try { contents?.getTransferData(flavor) } catch (e: Exception) { null }

  fun setContent(content: Transferable, owner: ClipboardOwner) = clipboard.setContents(content, owner)

  /** Forgets what it remembered of the content; it reads the clipboard each time anyway. */
  fun resetContent() {}

  companion object {
    private val instance = ClipboardSynchronizer()
    @JvmStatic fun getInstance() = instance
  }
}
