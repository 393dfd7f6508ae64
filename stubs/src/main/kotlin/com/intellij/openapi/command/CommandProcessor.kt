// Stand-in for the IDE host's command processor: runs commands one at a time, knows the current
// one and tells its listeners when a command finishes.
package com.intellij.openapi.command

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Carries no data, unlike the IDE's event, which gives the command, its project and its name.
 */
class CommandEvent

interface CommandListener : java.util.EventListener {
  fun commandStarted(event: CommandEvent) {}
  fun commandFinished(event: CommandEvent) {}
}

open class CommandProcessor {
  private val listeners = CopyOnWriteArrayList<CommandListener>()
  var currentCommand: Runnable? = null
    private set

  /**
   * The name and group id are ignored here; the IDE keeps them for undo.
   */
  fun executeCommand(project: Project?, command: Runnable, name: String?, groupId: Any?) {
    if (currentCommand != null) return command.run()
    val event = CommandEvent()
    currentCommand = command
    try {
      listeners.forEach { it.commandStarted(event) }
      command.run()
    }
    finally {
      currentCommand = null
      listeners.forEach { it.commandFinished(event) }
    }
  }

  fun runUndoTransparentAction(action: Runnable) = action.run()

  private var currentCommandName: String? = null
  /** Renames the running command (the name undo shows). */
  fun setCurrentCommandName(name: String?) { currentCommandName = name }

  fun addCommandListener(listener: CommandListener) { listeners.add(listener) }
  fun removeCommandListener(listener: CommandListener) { listeners.remove(listener) }

  companion object {
    private val instance = CommandProcessorEx()
    @JvmStatic fun getInstance(): CommandProcessor = instance
  }
}

class CommandProcessorEx : CommandProcessor()

fun interface ThrowableRunnable<T : Throwable> {
  fun run()
}

/** A command that runs inside a write action: [run] fills the result that [execute] returns. */
abstract class WriteCommandAction<T>(private val project: Project?, private val commandName: String?) {
  protected abstract fun run(result: com.intellij.openapi.application.Result<T>)

  fun execute(): com.intellij.openapi.application.Result<T> {
    // This stub's Result holds no value, unlike the IDE's, which has a setter and getter for one.
    val result = com.intellij.openapi.application.Result<T>()
    writeCommandAction(project).withName(commandName).run<Throwable> { run(result) }
    return result
  }

  class Builder(private val project: Project?) {
    private var name: String? = null
    private var groupId: String? = null
    fun withName(name: String?) = apply { this.name = name }
    /** Commands of one group id are undone together. */
    fun withGroupId(groupId: String?) = apply { this.groupId = groupId }
    fun <E : Throwable> run(action: ThrowableRunnable<E>) =
      CommandProcessor.getInstance().executeCommand(project, { ApplicationManager.getApplication().runWriteAction { action.run() } }, name, groupId)
    fun run(action: com.intellij.util.ThrowableRunnable) = run<Throwable> { action.run() }
  }

  companion object {
    @JvmStatic fun writeCommandAction(project: Project?) = Builder(project)
    @JvmStatic fun runWriteCommandAction(project: Project?, runnable: Runnable) = writeCommandAction(project).run<Throwable> { runnable.run() }
  }
}
