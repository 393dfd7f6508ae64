// Stand-in for the protocol models of a debugger session over the protocol: plain classes shaped by
// their callers.
package com.jetbrains.ide.model.codeWithMe

import com.jetbrains.rd.util.reactive.Signal

abstract class DebuggerActionModel
class ResumeActionModel : DebuggerActionModel()
class PauseActionModel : DebuggerActionModel()
class StepOverActionModel : DebuggerActionModel()
class StepIntoActionModel : DebuggerActionModel()
class StepOutActionModel : DebuggerActionModel()

open class DebuggerSessionModelBase {
  val debuggerAction = Signal<DebuggerActionModel>()
}

/** [filename] is a file URL; an [offset] of 0 means "by [line]". */
open class SourcePositionBase(val filename: String, val offset: Int, val line: Int)

enum class ValuePresentationPartKind { Default, Comment, String, Error, Numerical, Keyword, SpecialSymbol }

class ValuePresentationPart(val kind: ValuePresentationPartKind, val value: String)

open class ValuePropertiesModelBase(val value: List<ValuePresentationPart>, val type: String?, val hasChildren: Boolean)

open class ValueModelBase
