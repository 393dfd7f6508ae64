// Stand-in for the IDE host API's marker of actions that replace others.
package com.intellij.openapi.actionSystem;

public interface OverridingAction {}
