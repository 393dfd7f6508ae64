// Stand-in for the IDE host API's structure groupers: only the members the project calls.
package com.intellij.ide.util.treeView.smartTree;

public interface Grouper {
}
