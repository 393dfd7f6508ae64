// Stand-in for the IDE host API's language data keys: the one the project answers.
package com.intellij.openapi.actionSystem;

public class LangDataKeys extends PlatformDataKeys {
  public static final DataKey<Boolean> NO_NEW_ACTION = DataKey.create("NO_NEW_ACTION");
}
