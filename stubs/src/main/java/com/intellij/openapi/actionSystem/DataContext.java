// Stand-in for the IDE host API's data context: data by key name.
package com.intellij.openapi.actionSystem;

import java.util.Map;

public interface DataContext {
  Object getData(String dataId);

  static DataContext of(Map<String, Object> data) { return data::get; }
}
