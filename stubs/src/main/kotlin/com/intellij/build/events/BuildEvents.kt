// Stand-in for the IDE host's build events: only the members the project calls.
package com.intellij.build.events

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable

interface BuildEvent {
  fun getId(): Any
  fun getParentId(): Any?
  fun getEventTime(): Long
  fun getMessage(): String
  fun getHint(): String?
  fun getDescription(): String?
}

interface EventResult

interface MessageEvent : BuildEvent {
  enum class Kind { ERROR, WARNING, INFO, STATISTICS, SIMPLE }

  fun getKind(): Kind
  fun getGroup(): String
  fun getNavigatable(project: Project): Navigatable?
}
