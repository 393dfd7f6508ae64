// Stand-in for the IDE host API's usage in a file.
package com.intellij.usages.rules;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.usages.Usage;

public interface UsageInFile extends Usage {
  VirtualFile getFile();
}
