// Stand-in for the IDE host API's virtual file validity (Java, as the host declares it, so that
// callers may read it as a property or call it).
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

public abstract class VirtualFileBase extends UserDataHolderBase {
  public abstract boolean exists();

  /** A local file is valid while it exists. */
  public boolean isValid() { return exists(); }
}
