// Stand-in for the IDE host's dialogs: a real modal Swing dialog built from the center panel and the
// actions; OK and Cancel close it.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;
import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public abstract class DialogWrapper {
  private final JDialog dialog = new JDialog((java.awt.Frame)null, true);
  private boolean ok;

  protected DialogWrapper(Project project) {}

  public String getTitle() { return dialog.getTitle(); }
  public void setTitle(String title) { dialog.setTitle(title); }
  public boolean isOK() { return ok; }

  protected void init() {
    dialog.getContentPane().add(createCenterPanel(), BorderLayout.CENTER);
    JPanel buttons = new JPanel();
    for (Action action : createActions()) buttons.add(new JButton(action));
    dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
  }

  public void pack() { dialog.pack(); }
  public void show() { dialog.setVisible(true); }
  public void close() { dialog.dispose(); }

  protected abstract JComponent createCenterPanel();
  public JComponent getPreferredFocusedComponent() { return null; }

  protected Action[] createActions() {
    return new Action[]{
      new AbstractAction("OK") { @Override public void actionPerformed(ActionEvent e) { doOKAction(); } },
      new AbstractAction("Cancel") { @Override public void actionPerformed(ActionEvent e) { close(); } }};
  }

  public void doOKAction() {
    ok = true;
    close();
  }
}
