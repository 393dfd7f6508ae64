// Stand-in for the protocol's typing models (typing assist, typing sessions, solution readiness,
// clipboard and type-key requests): plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap
import java.util.WeakHashMap

/** A typed char with the frontend's timestamp for it. */
data class TypeData(val char: Char, val isCompletionTerminator: Boolean, val timestamp: Int)

/** A char sent to the backend's read-only typing assist during a typing session. */
data class TypedKey(val char: Char, val isCompletionTerminator: Boolean, val timestamp: Int)

/** What the frontend did optimistically inside a typing session; the backend acks its timestamp. */
abstract class Operation(val timestamp: Int)

class TypeOperation(val typedKey: TypedKey) : Operation(typedKey.timestamp)

class ActionOperation(val actionId: String, val editorId: TextControlId?, timestamp: Int) : Operation(timestamp)

/**
 * One typing session: the frontend sends operations, the backend acks the timestamp of the last one
 * it has applied (its text changes then arrive as remote ones) or closes the session on error.
 */
class TypingSessionState(val id: Int, val editorId: TextControlId?) {
  val execute = Signal<Operation>()
  val executeReadonlyTypeAssist = Signal<TypedKey>()
  val ack = Signal<Int>()
  /** The frontend dropped the session: the backend rolls back its changes. */
  val rollback = Signal<Unit>()
  /** The backend cannot go on: the frontend keeps its local text. */
  val close = Signal<Unit>()
}

class TypingAssistModel {
  /** A char the backend only watches (the frontend inserts it). */
  val readonlyType = Signal<TypeData>()
  /** A char the backend types itself; the frontend waits for the answer. */
  val emulateType = RdCall<TypeData, Unit>()
  /** The open typing sessions by id; the frontend puts and removes them. */
  val sessions: IMutableViewableMap<Int, TypingSessionState> = ViewableMap()
}

private val typingAssistModels = WeakHashMap<Solution, TypingAssistModel>()

/** The solution's typing assist extension model, one per solution. */
val Solution.typingAssistModel: TypingAssistModel
  get() = synchronized(typingAssistModels) { typingAssistModels.getOrPut(this) { TypingAssistModel() } }

class SolutionLifecycleModel {
  /** The backend accepts typing (no stand-in process to wait for, so it starts ready). */
  val isReadyForTyping: IProperty<Boolean> = Property(true)
}

private val solutionLifecycles = WeakHashMap<Solution, SolutionLifecycleModel>()

val Solution.solutionLifecycle: SolutionLifecycleModel
  get() = synchronized(solutionLifecycles) { solutionLifecycles.getOrPut(this) { SolutionLifecycleModel() } }

/** Copy or cut ran on the frontend: the backend may put its own data into the clipboard. */
class ClipboardHandlerRequest(val actionId: String, val dataContext: List<RdDataConstant>)

/** A char typed into an editor whose local result travels as the request's patch. */
class RdTypeKeyRequest(val char: Char, val editorId: TextControlId, requestId: Int) : RdRequest(requestId)
