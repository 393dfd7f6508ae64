// Stand-in for the IDE host's clipboard manager base, which owns the clipboard content it sets.
package com.intellij.ide;

import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.ClipboardOwner;

public abstract class CopyPasteManagerEx extends CopyPasteManager implements ClipboardOwner {
}
