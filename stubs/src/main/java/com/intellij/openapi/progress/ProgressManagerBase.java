// Stand-in for the IDE host API's progress manager: its processes with progress (Java, as the
// host declares them, so that a lambda goes to the overload the host's callers get).
package com.intellij.openapi.progress;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ThrowableComputable;

public abstract class ProgressManagerBase {
  /** The indicator of the modal progress running now; its cancel is the user's. */
  public ProgressIndicator getProgressIndicator() { return ModalProgress.INSTANCE.getIndicator(); }

  /** Runs the computation at once on the calling thread; this host shows no progress dialog. */
  public <T, E extends Exception> T runProcessWithProgressSynchronously(ThrowableComputable<T, E> process, String title,
                                                                       boolean canBeCanceled, Project project) throws E {
    return process.compute();
  }

  /** Runs the process under a modal progress; false when the user cancelled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled, Project project) {
    return ModalProgress.INSTANCE.run(process, title);
  }
}
