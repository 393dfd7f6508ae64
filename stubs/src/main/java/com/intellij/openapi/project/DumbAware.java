// Stand-in for the IDE host API's marker of what works while indexing.
package com.intellij.openapi.project;

public interface DumbAware {}
