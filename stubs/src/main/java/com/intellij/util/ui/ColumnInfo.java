// Stand-in for the IDE host API's column description of a list/tree table: a named column that gives
// each row item's value, and optionally its own renderer and editor.
package com.intellij.util.ui;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public abstract class ColumnInfo<Item, Aspect> {
  private final String name;

  public ColumnInfo(String name) { this.name = name; }

  public String getName() { return name; }

  public abstract Aspect valueOf(Item item);

  public Class<?> getColumnClass() { return String.class; }

  public boolean isCellEditable(Item item) { return false; }

  public void setValue(Item item, Aspect value) { }

  public TableCellRenderer getRenderer(Item item) { return null; }

  public TableCellEditor getEditor(Item item) { return null; }
}
