package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.extensions.ProjectExtensionPointName
import com.intellij.openapi.project.Project
import com.jetbrains.rider.model.ActionTimestampSetModel

/**
 * Project-level extension point. Each implementation decides whether a later activity context
 * still matches the one an action invocation started in.
 */
abstract class FrontendActionTimestampValidator(val project: Project) {
  companion object {
    val EP : ProjectExtensionPointName<FrontendActionTimestampValidator> =
      ProjectExtensionPointName<FrontendActionTimestampValidator>("com.intellij.rdclient.actionTimestampValidator")

    fun validateActualTimestampSetModel(
      frontendActionId: String,
      requestSetModel: ActionTimestampSetModel,
      actualSetModel: ActionTimestampSetModel,
      project: Project
    ) : Boolean {

      // Every registered validator must accept. With no extensions registered, all() on an empty
      // sequence returns true.
      return EP.extensions(project).all { it.validate(frontendActionId, requestSetModel, actualSetModel) }
    }
  }

  /**
   * Compares request timestamp set model (associated with an activity which initiated <actionId> invocation)
   * and actual timestamp set model (holding the actual timestamps of certain events which occurred during this activity).
   * So is to validate whether the later activity context matches one associated with the initiation of the <actionId> invocation.
   *
   * @see com.jetbrains.rdclient.actions.cwm.ActionTimestampModelProvider to find out how an actual timestamp set model can be created
   */
  abstract fun validate(frontendActionId: String, requestSet: ActionTimestampSetModel, actualSet: ActionTimestampSetModel) : Boolean
}
