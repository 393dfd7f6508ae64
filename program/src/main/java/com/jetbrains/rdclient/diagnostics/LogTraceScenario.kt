/*
 * Each instance names a tracing scenario after its runtime class, holds log categories and adds
 * itself to LogTraceScenariosRegistry when built. Calling extend appends categories, then resyncs
 * the registry to the logger.
 */
package com.jetbrains.rdclient.diagnostics

open class LogTraceScenario(vararg _categories: String) : Comparable<LogTraceScenario> {
    val name = this::class.simpleName!!
    private val _categories: MutableList<String> = _categories.toMutableList()
    val categories: List<String> = this._categories

    init {
        LogTraceScenariosRegistry.allValues.add(this)
    }

    override fun compareTo(other: LogTraceScenario) = name.compareTo(other.name)

    fun extend(vararg categories: String) {
        _categories.addAll(categories)
        LogTraceScenariosRegistry.getInstance().synchronizeToLogger()
    }
}
