// Stand-in for the IDE host API's typed data keys.
package com.intellij.openapi.actionSystem;

public final class DataKey<T> {
  private final String name;

  private DataKey(String name) { this.name = name; }

  /**
   * Makes a new key on every call; IntelliJ returns one shared key per name.
   */
  public static <T> DataKey<T> create(String name) { return new DataKey<>(name); }
  public String getName() { return name; }
  public boolean is(String dataId) { return name.equals(dataId); }

  @SuppressWarnings("unchecked")
  public T getData(DataContext dataContext) { return (T)dataContext.getData(name); }
}
