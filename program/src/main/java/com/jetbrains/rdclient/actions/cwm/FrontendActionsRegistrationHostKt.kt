package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.project.Project
import com.intellij.util.diff.Diff
import com.intellij.util.diff.FilesTooBigForDiffException
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rider.model.ActionConstraintModel
import com.jetbrains.rider.model.AnchorModel
import com.jetbrains.rider.model.GroupModel

fun ActionConstraintModel.toConstraints(): Constraints = Constraints(anchor.toAnchor(), relativeToActionId)

fun AnchorModel.toAnchor(): Anchor = when (this) {
    AnchorModel.First -> Anchor.FIRST
    AnchorModel.Last -> Anchor.LAST
    AnchorModel.Before -> Anchor.BEFORE
    AnchorModel.After -> Anchor.AFTER
}

/**
 * Adds the entries of newChildren that are missing from oldGroup and keeps their relative order;
 * existing children are never removed or moved. Example: old [A, B] and new [A, X, Y, B] give one
 * change with line0 = 1, line1 = 1 and inserted = 2, so X and then Y are added before B.
 */
internal fun insertNewChildren(
    actionManager: ActionManager,
    oldGroup: DefaultActionGroup,
    newChildren: Array<AnAction>
) {
    try {
        val oldChildren = oldGroup.getChildren(null)
        var change = Diff.buildChanges(oldChildren, newChildren)
        while (true) {
            if (change == null) break
            if (change.inserted > 0) {
                val start0 = change.line0
                val size0 = oldChildren.size
                // Anchors come from the snapshot taken before any insertion, so earlier additions
                // do not shift later positions; an insertion after the last old child goes to the
                // end.
                val constraints = if (start0 < size0) {
                    val relativeToAction = oldChildren[start0]
                    Constraints(Anchor.BEFORE, actionManager.getId(relativeToAction))
                } else if (start0 == size0) {
                    Constraints.LAST
                } else {
                    throw IllegalArgumentException("start0 $start0 > size0 $size0")
                }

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
    val newGroup = DefaultActionGroup(*children)
    newGroup.setPopup(model.popup)
    val templatePresentation = newGroup.templatePresentation
    templatePresentation.setText(model.text)
    templatePresentation.setDescription(model.description)
    templatePresentation.setIcon(model.icon?.toIdeaIcon(project))
    return newGroup
}
