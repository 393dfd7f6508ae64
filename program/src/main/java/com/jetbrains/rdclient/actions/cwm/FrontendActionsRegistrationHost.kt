/*
 * Mirrors actions announced by the backend into the frontend action manager for one project. The
 * init block subscribes to the backend's register and unregister signals for the component's
 * lifetime. Each registration model goes through processRegistration, which recurses through
 * groups, wraps plain actions in delegating actions, decorates the handlers of existing editor
 * actions, and then places results into target groups by their rules. Existing groups are merged
 * with insertNewChildren, a diff-based insert that never removes children. Unregistration
 * reinstates the action manager's base action, or drops the id.
 */
package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.impl.ActionManagerImpl
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.actionSystem.EditorAction
import com.intellij.openapi.project.Project
import com.jetbrains.rd.platform.util.idea.ProtocolSubscribedProjectComponent
import com.jetbrains.rdclient.actions.registerAction
import com.jetbrains.rdclient.actions.replaceActionCopyPresentation
import com.jetbrains.rdclient.actions.base.BackendDelegatingAction
import com.jetbrains.rdclient.actions.base.BackendDelegatingEditorAction
import com.jetbrains.rdclient.actions.base.IBackendDelegatingActionOverride
import com.jetbrains.rdclient.editorActions.cwm.FrontendAsyncEditorActionHandler
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.ActionModel
import com.jetbrains.rider.model.ActionRegistrationModel
import com.jetbrains.rider.model.AddToGroupRuleModel
import com.jetbrains.rider.model.EditorActionModel
import com.jetbrains.rider.model.GroupModel
import com.jetbrains.rider.model.SeparatorModel
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.util.diff.Diff
import com.intellij.util.diff.FilesTooBigForDiffException
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rider.model.ActionConstraintModel
import com.jetbrains.rider.model.AnchorModel

class FrontendActionsRegistrationHost(project: Project) : ProtocolSubscribedProjectComponent(project) {
    private val logger = Logger.getInstance(FrontendActionsRegistrationHost::class.java)

    /**
     * Resolved on every access rather than cached.
     */
    private val backend: IdeBackend
        get() = IdeBackend.getInstance(project)

    private val actionManager
        get() = ActionManager.getInstance() as ActionManagerImpl

    init {
        backend.asyncActionsModel.run {
            // Models are handled in list order, so a rule naming a target group can only succeed
            // if that group is already registered.
            registerActions.advise(projectComponentLifetime) { registrationModels ->
                for (model in registrationModels) {
                    processRegistration(model)
                }
            }

            unregisterActions.advise(projectComponentLifetime) { ids ->
                for (id in ids) {
                    unregisterBackendDelegatingAction(id)
                }
            }
        }
    }

    /**
     * The returned action is only consumed by registerActionGroup as a child; a null result is
     * dropped there. Separators are only created here, never registered under an id.
     */
    private fun processRegistration(model: ActionRegistrationModel): AnAction? {
        return when (model) {
            is GroupModel -> registerActionGroup(model)
            is ActionModel -> registerAction(model)
            is SeparatorModel -> Separator.create(model.text)
            else -> {
                logger.error("Unexpected model type: ${model::class.java.simpleName}")
                return null
            }
        }
    }

    private fun registerAction(model: ActionModel): AnAction? {
        val frontendActionId = backend.getFrontendActionId(model.actionId)
        val oldAction = actionManager.getAction(frontendActionId)
        // An existing override wins as-is, and its group rules are not applied again.
        if (oldAction is IBackendDelegatingActionOverride) return oldAction
        val newAction = createDelegatingActionOrActionHandler(model, frontendActionId, oldAction)
        // This is reached for every existing editor action, because only its handler changes. In
        // that case there is no registration and no group placement.
        if (oldAction == newAction) return newAction
        if (oldAction == null) {
            actionManager.registerAction(project, frontendActionId, newAction, model)
        } else {
            // The new action takes over the old presentation under the same id.
            actionManager.replaceActionCopyPresentation(frontendActionId, newAction)
        }
        addActionToGroups(frontendActionId, model.addToGroupRules)
        return newAction
    }

    private fun createDelegatingActionOrActionHandler(
        model: ActionModel,
        frontendActionId: String,
        oldAction: AnAction?
    ): AnAction {
        if (model is EditorActionModel) {
            if (oldAction == null) {
                if (model.withImmediateResult) TODO("create stub")
                return BackendDelegatingEditorAction(frontendActionId, oldAction)
            }

            // Throws IllegalStateException if the id already belongs to a non-editor action.
            check(oldAction is EditorAction) { frontendActionId + " is not editor action" }

            // set/swap handler for backend related actions
            val oldHandler = oldAction.getHandler()
            // The handler is already decorated, so repeating the registration does not wrap it a
            // second time.
            if (oldHandler is FrontendAsyncEditorActionHandler) return oldAction

            // The decorator receives the previous handler, so the frontend behaviour is kept
            // inside it.
            val decorator = FrontendAsyncEditorActionHandler(frontendActionId, oldHandler, model.withImmediateResult)
            oldAction.setupHandler(decorator)
            return oldAction
        }

        // The previous action, possibly null, is passed along. Unregistration later asks the
        // action manager for a base action to restore.
        return BackendDelegatingAction(frontendActionId, oldAction)
    }

    private fun registerActionGroup(model: GroupModel): AnAction? {
        // Children are resolved first, recursively, so nested groups and actions exist before the
        // parent is built or merged.
        val newChildren = model.children.mapNotNull { processRegistration(it) }.toTypedArray()
        val frontendActionId = backend.getFrontendActionId(model.actionId)
        val oldGroup = actionManager.getAction(frontendActionId)
        if (oldGroup == null) {
            val actionGroup = createNewGroup(newChildren, model, project)
            // This registration, unlike registerAction's, takes only the id and the group.
            actionManager.registerAction(frontendActionId, actionGroup)
            addActionToGroups(frontendActionId, model.addToGroupRules)
            return actionGroup
        }

        if (oldGroup !is ActionGroup) {
            logger.error("Tried to replace '$frontendActionId' action with group.")
            return null
        }

        // Rules are applied to any existing ActionGroup, even one whose children cannot be merged
        // below.
        addActionToGroups(frontendActionId, model.addToGroupRules)

        if (oldGroup !is DefaultActionGroup) {
            logger.debug("Unsupported group type to replace: ${oldGroup::class.java.simpleName}")
            return oldGroup
        }

        insertNewChildren(actionManager, oldGroup, newChildren)
        return oldGroup
    }


    private fun addActionToGroups(frontendActionId: String, rules: List<AddToGroupRuleModel>) {
        for ((backendGroupId, constraint) in rules) {
            val groupId = backend.getFrontendActionId(backendGroupId)
            // A missing target throws IllegalStateException, and a non-group id throws
            // IllegalArgumentException from require. Both abort the remaining rules.
            val group = actionManager.getAction(groupId) ?: error("Action group '$groupId' not found")
            require(actionManager.isGroup(groupId)) { "$groupId must be group" }
            if (group !is DefaultActionGroup) {
                logger.error("Unsupported group type: ${group::class.java.simpleName}")
                continue
            }
            val actionToAdd = actionManager.getAction(frontendActionId) ?: error("action")
            // A rule without a constraint appends the action at the end of the group.
            val constraints = constraint?.toConstraints() ?: Constraints.LAST
            group.add(actionToAdd, constraints)
        }
    }

    private fun unregisterBackendDelegatingAction(backendActionId: String) {
        val frontendActionId = backend.getFrontendActionId(backendActionId)
        val action = actionManager.getAction(frontendActionId)
        if (action == null) {
            logger.warn("Cannot unregister '$frontendActionId', action isn't registered")
            return
        }

        // Only delegating actions are undone. Editor actions keep their decorated handler.
        if (action !is BackendDelegatingAction) {
            logger.warn("Cannot unregister '$frontendActionId', it isn't delegating backend action")
            return
        }

        // With no base action the id disappears entirely; otherwise the base action is put back
        // under that id.
        val oldAction = actionManager.getBaseAction(action)
        if (oldAction == null) {
            actionManager.unregisterAction(frontendActionId)
        } else {
            actionManager.replaceAction(frontendActionId, oldAction)
        }
    }
}

/**
 * Maps the protocol anchor and relative id one-to-one onto the platform Constraints.
 */
fun ActionConstraintModel.toConstraints(): Constraints = Constraints(anchor.toAnchor(), relativeToActionId)

fun AnchorModel.toAnchor(): Anchor = when (this) {
    AnchorModel.First -> Anchor.FIRST
    AnchorModel.Last -> Anchor.LAST
    AnchorModel.Before -> Anchor.BEFORE
    AnchorModel.After -> Anchor.AFTER
}

internal fun insertNewChildren(
    actionManager: ActionManager,
    oldGroup: DefaultActionGroup,
    newChildren: Array<AnAction>
) {
    try {
        val oldChildren = oldGroup.getChildren(null)
        // Diff.buildChanges returns a linked chain of changes, or null when both arrays match.
        // Only insertions are applied, so old children missing from the new array stay. Example:
        // old [A, B] and new [A, X, B] give line0=1, line1=1, inserted=1, so X is added before B.
        var change = Diff.buildChanges(oldChildren, newChildren)
        while (true) {
            if (change == null) break
            if (change.inserted > 0) {
                val start0 = change.line0
                val size0 = oldChildren.size
                // If the insertion point lies past the last old child, as with old [A] and new [A,
                // X] where line0=1 equals size 1, the new children are appended last.
                val constraints = if (start0 < size0) {
                    val relativeToAction = oldChildren[start0]
                    // Positions refer to the old array, so the anchor is the old child currently
                    // at that index, looked up by its id.
                    Constraints(Anchor.BEFORE, actionManager.getId(relativeToAction))
                } else if (start0 == size0) {
                    Constraints.LAST
                } else {
                    throw IllegalArgumentException("start0 $start0 > size0 $size0")
                }

                // All inserted children of one change share the same constraint and are added in
                // order. Each one lands just before the same anchor, so their relative order is
                // kept.
                for (idx in change.line1 until (change.line1 + change.inserted)) {
                    oldGroup.add(newChildren[idx], constraints, actionManager)
                }
            }
            change = change.link
        }
    } catch (e: FilesTooBigForDiffException) {
        // too big to diff: the group is left unchanged
    }
}

internal fun createNewGroup(children: Array<AnAction>, model: GroupModel, project: Project): DefaultActionGroup {
    // The children are placed in the given order; the popup flag, text, description and icon come
    // from the model. A null icon leaves the group without one.
    val newGroup = DefaultActionGroup(*children)
    newGroup.setPopup(model.popup)
    val templatePresentation = newGroup.templatePresentation
    templatePresentation.setText(model.text)
    templatePresentation.setDescription(model.description)
    templatePresentation.setIcon(model.icon?.toIdeaIcon(project))
    return newGroup
}
