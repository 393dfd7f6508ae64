// Stand-in for the IDE host API's read/write usage.
package com.intellij.usages;

public interface ReadWriteAccessUsage extends Usage {
  boolean isAccessedForWriting();
  boolean isAccessedForReading();
}
