/*
 * Keeps a comma-separated list of enabled trace scenario names in PropertiesComponent and applies
 * it to logging. save stores the list, then calls synchronizeToLogger. That call reads the list
 * back, sends the merged categories to the backend, raises each category's log4j logger to TRACE,
 * and sets the IdeaWin32 trace flag. Levels that were replaced are kept between calls so they can
 * be restored.
 */
package com.jetbrains.rdclient.diagnostics

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.util.io.win32.IdeaWin32
import com.intellij.util.ReflectionUtil
import com.jetbrains.rd.util.LogLevel
import com.jetbrains.rd.util.getLogger
import org.apache.log4j.Level
import org.apache.log4j.LogManager
import java.lang.reflect.Modifier

open class LogTraceScenariosRegistry {
  open fun synchronizeTraceCategoriesToBackend(traceCategories: List<String>) {
    allLoggerModels().forEach { it.traceCategories.set(traceCategories) }
  }

  /**
   * Maps each category raised to TRACE by the previous synchronizeToLogger call to the effective
   * level it had just before; empty until the first call.
   */
  private val categoriesOldLevels = hashMapOf<String, Level>()

  fun synchronizeToLogger() {
    val enabledScenarios = enabledScenarios()
    // A category shared by several enabled scenarios appears once, and sorting gives the backend a
    // stable order.
    val traceCategories = enabledScenarios.flatMap { it.categories }.distinct().sorted()

    synchronizeTraceCategoriesToBackend(traceCategories)

    // Restoring before re-raising lets a category no longer enabled fall back, while one still
    // enabled has its level captured again below.
    for ((category, level) in categoriesOldLevels) {
      LogManager.getLogger(category).level = level
    }
    categoriesOldLevels.clear()
    for (category in traceCategories) {
      val logger = LogManager.getLogger(category)
      // effectiveLevel is used so that a level inherited from a parent logger is also captured for
      // restoring.
      categoriesOldLevels[category] = logger.effectiveLevel
      logger.level = Level.TRACE
    }

    val enableIdeaIO = enabledScenarios.contains(RdLogTraceScenarios.IdeaIO)
    hackIdeaWin32(enableIdeaIO)
  }

  companion object {
    fun getInstance(): LogTraceScenariosRegistry = ServiceManager.getService(LogTraceScenariosRegistry::class.java)

    val allValues: MutableList<LogTraceScenario> = ArrayList()

    private const val TRACE_SCENARIOS_KEY = "rider.trace.scenarios"
    private const val delimiter = ","
  }

  fun enabledScenarios(): List<LogTraceScenario> {
    // Entries with no match in allValues are dropped, so a stored "A,B" where only A is registered
    // yields just A's scenario.
    val value = PropertiesComponent.getInstance().getValue(TRACE_SCENARIOS_KEY, "")
    return value
      .split(delimiter)
      .mapNotNull { name ->
        allValues.firstOrNull { it.name == name }
      }
      .sorted()
  }

  fun save(enabledScenarioNames: List<String>) {
    PropertiesComponent.getInstance().setValue(TRACE_SCENARIOS_KEY, enabledScenarioNames.joinToString(delimiter))
    synchronizeToLogger()
  }

  /**
   * Any exception from the reflective update is logged and swallowed, so the sync does not fail on
   * it.
   */
  private fun hackIdeaWin32(enabled: Boolean) {
    try {
      val traceEnabledField = ReflectionUtil.findField(IdeaWin32::class.java, null, "TRACE_ENABLED")
      // Toggle the final flag off so the static field can be reassigned
      val modifiersField = traceEnabledField.javaClass.getDeclaredField("modifiers")
      modifiersField.isAccessible = true
      modifiersField.setInt(traceEnabledField, traceEnabledField.modifiers xor Modifier.FINAL)

      traceEnabledField.set(null, enabled)
    } catch (e: Throwable) {
      getLogger("Default-Error-Logger").log(LogLevel.Error, "Catch", e)
    }
  }
}
