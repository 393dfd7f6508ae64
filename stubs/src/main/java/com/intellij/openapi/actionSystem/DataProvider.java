// Stand-in for the IDE host API's data provider: data by key name.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
