// Stand-in for the IDE host API's clipboard manager: the application service's contract, only the
// members the project calls or overrides.
package com.intellij.openapi.ide;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.util.EventListener;

public abstract class CopyPasteManager {
  public interface ContentChangedListener extends EventListener {
    void contentChanged(Transferable oldTransferable, Transferable newTransferable);
  }

  public static CopyPasteManager getInstance() {
    return ApplicationManager.getApplication().getService(CopyPasteManager.class);
  }

  public abstract void addContentChangedListener(ContentChangedListener listener);
  public abstract void addContentChangedListener(ContentChangedListener listener, Disposable parentDisposable);
  public abstract void removeContentChangedListener(ContentChangedListener listener);
  public abstract boolean areDataFlavorsAvailable(DataFlavor... flavors);
  public abstract void setContents(Transferable content);
  public abstract boolean isCutElement(Object element);
  public abstract Transferable getContents();
  public abstract <T> T getContents(DataFlavor flavor);
  public abstract Transferable[] getAllContents();
  public abstract void removeContent(Transferable t);
  public abstract void moveContentToStackTop(Transferable t);
  public abstract void stopKillRings();
}
