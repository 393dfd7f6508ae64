// Stand-in for the IDE host API's anchors of actions in groups.
package com.intellij.openapi.actionSystem;

public enum Anchor { FIRST, LAST, BEFORE, AFTER }
