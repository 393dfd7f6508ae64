// Stand-in for the IDE host API's dialog base: a real Swing dialog with a centre panel and a south
// panel of buttons. A modal show() blocks in Swing's nested event loop (the host's invokeLater queue
// and the protocol keep being pumped there); close(code) sets the exit code, hides the window and
// disposes the dialog's Disposer tree. Esc and the window's close button cancel.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.wm.WindowManager;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  /**
   * Bounds saved under getDimensionServiceKey live only in this static map for the life of the
   * process, unlike the host, which keeps them across restarts through its dimension service.
   */
  private static final Map<String, Rectangle> savedBounds = new HashMap<>();

  private final JDialog window;
  private final Disposable disposable = Disposer.newDisposable();
  private int exitCode = CANCEL_EXIT_CODE;
  protected final Action myOKAction = new DialogWrapperAction("OK") {
    @Override protected void doAction(ActionEvent e) { doOKAction(); }
  };
  protected final Action myCancelAction = new DialogWrapperAction("Cancel") {
    @Override protected void doAction(ActionEvent e) { doCancelAction(); }
  };

  protected DialogWrapper(Project project) { this(project, true); }

  /**
   * canBeParent is ignored in this stub, unlike the host, which uses it when choosing the dialog's
   * parent.
   */
  protected DialogWrapper(Project project, boolean canBeParent) {
    window = new JDialog(WindowManager.getInstance().suggestParentWindow(project));
    window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    window.addWindowListener(new WindowAdapter() {
      @Override public void windowClosing(WindowEvent e) { doCancelAction(); }
    });
    window.getRootPane().registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  public JDialog getWindow() { return window; }
  public Disposable getDisposable() { return disposable; }
  public int getExitCode() { return exitCode; }
  public String getTitle() { return window.getTitle(); }
  public void setTitle(String title) { window.setTitle(title); }
  public boolean isModal() { return window.isModal(); }
  public void setModal(boolean modal) { window.setModal(modal); }
  public boolean isShowing() { return window.isShowing(); }

  protected abstract JComponent createCenterPanel();

  protected JComponent createSouthPanel() {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    for (Action action : createActions()) panel.add(createJButtonForAction(action));
    return panel;
  }

  protected Action[] createActions() { return new Action[]{myOKAction, myCancelAction}; }

  protected void init() {
    JPanel content = new JPanel(new BorderLayout());
    JComponent center = createCenterPanel();
    if (center != null) content.add(center, BorderLayout.CENTER);
    JComponent south = createSouthPanel();
    if (south != null) content.add(south, BorderLayout.SOUTH);
    window.setContentPane(content);
    window.pack();
  }

  public void show() {
    String key = getDimensionServiceKey();
    if (key != null && savedBounds.containsKey(key)) window.setBounds(savedBounds.get(key));
    else window.setLocationRelativeTo(window.getOwner());
    JComponent focused = getPreferredFocusedComponent();
    if (focused != null) window.addWindowListener(new WindowAdapter() {
      @Override public void windowOpened(WindowEvent e) { focused.requestFocusInWindow(); }
    });
    window.setVisible(true);
  }

  public void close(int exitCode) {
    if (Disposer.isDisposed(disposable)) return;
    this.exitCode = exitCode;
    String key = getDimensionServiceKey();
    if (key != null) savedBounds.put(key, window.getBounds());
    window.dispose();
    Disposer.dispose(disposable);
  }

  public void pack() { window.pack(); }

  public void doCancelAction() { close(CANCEL_EXIT_CODE); }
  /**
   * Closes even while the OK action is disabled, unlike the host, which closes only when that
   * action is enabled.
   */
  public void doOKAction() { close(OK_EXIT_CODE); }

  public JComponent getPreferredFocusedComponent() { return null; }
  protected String getDimensionServiceKey() { return null; }

  protected Action getHelpAction() {
    return new DialogWrapperAction("Help") {
      // The help action does nothing in this stub, unlike the host's, which opens help.
      @Override protected void doAction(ActionEvent e) {}
    };
  }

  protected JButton createJButtonForAction(Action action) { return new JButton(action); }

  protected JButton createHelpButton(Insets insets) {
    JButton button = new JButton(getHelpAction());
    button.setMargin(insets);
    return button;
  }

  protected abstract class DialogWrapperAction extends AbstractAction {
    protected DialogWrapperAction(String name) { super(name); }
    @Override public void actionPerformed(ActionEvent e) { doAction(e); }
    protected abstract void doAction(ActionEvent e);
  }
}
