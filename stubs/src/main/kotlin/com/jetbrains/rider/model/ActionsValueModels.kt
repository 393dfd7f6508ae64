// Stand-in for the protocol's action models (presentation, update and execute requests, data
// constants, timestamps, registrations): plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal

data class PresentationModel(val isEnabled: Boolean, val isVisible: Boolean, val description: String?, val text: String?)

/** A piece of the frontend's data context sent with an action. */
abstract class RdDataConstant

data class TextControlConstant(val textControlId: TextControlId?) : RdDataConstant()

data class ActionUpdateRequest(val place: String, val dataContext: List<RdDataConstant>, val actionId: String, val isTransparent: Boolean)

/** Compared by identity: each execution is its own request. */
class ActionExecuteRequest(val dataContext: List<RdDataConstant>, val actionId: String) {
  /** Set by the backend when it is ready to run the action. */
  val handshake: IProperty<ActionExecuteSyncHandshake?> = Property(null)
}

class ActionExecuteSyncHandshake {
  /** Fired by the frontend when its part is ready. */
  val result = Signal<Unit>()
}

abstract class ActionTimestampModel

/** A timestamp that is left out of updates and of what is sent with a call. */
abstract class TransientTimestampModel : ActionTimestampModel()

data class ActionTimestampSetModel(val models: List<ActionTimestampModel>)

data class AsyncActionUpdateRequest(val place: String, val timestamps: ActionTimestampSetModel, val actionId: String, val enabledOnly: Boolean)

enum class AnchorModel { First, Last, Before, After }

data class ActionConstraintModel(val anchor: AnchorModel, val relativeToActionId: String?)

data class AddToGroupRuleModel(val groupId: String, val constraint: ActionConstraintModel?)

abstract class ActionRegistrationModel

open class ActionModel(
  val actionId: String,
  val text: String?,
  val description: String?,
  val icon: IconModel?,
  val addToGroupRules: List<AddToGroupRuleModel>
) : ActionRegistrationModel()

/** An editor action; with an immediate result it runs locally first and then on the backend. */
class EditorActionModel(
  actionId: String, text: String?, description: String?, icon: IconModel?, addToGroupRules: List<AddToGroupRuleModel>,
  val withImmediateResult: Boolean
) : ActionModel(actionId, text, description, icon, addToGroupRules)

class GroupModel(
  val actionId: String,
  val text: String?,
  val description: String?,
  val icon: IconModel?,
  val popup: Boolean,
  val children: List<ActionRegistrationModel>,
  val addToGroupRules: List<AddToGroupRuleModel>
) : ActionRegistrationModel()

class SeparatorModel(val text: String?) : ActionRegistrationModel()
