// Stand-in for the IDE host API's data context: data by key name.
package com.intellij.openapi.actionSystem;

import java.util.Map;

public interface DataContext {
  DataContext EMPTY_CONTEXT = dataId -> null;

  Object getData(String dataId);

  default <T> T getData(DataKey<T> key) { return key.getData(this); }

  static DataContext of(Map<String, Object> data) { return data::get; }
}
