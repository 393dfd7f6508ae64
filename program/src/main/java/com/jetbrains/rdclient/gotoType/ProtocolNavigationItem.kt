package com.jetbrains.rdclient.gotoType

import com.intellij.openapi.project.Project
import com.intellij.psi.impl.FakePsiElement
import com.jetbrains.rider.model.GotoSearchPopupModel

/**
 * An item of a backend search popup, as a PSI element the host can show and find usages of.
 */
open class ProtocolNavigationItem(private val myProject: Project, val searchPopup: GotoSearchPopupModel, private val presentableName: String)
  : FakePsiElement() {
  override fun getProject(): Project = myProject

  override fun getName(): String = presentableName
}
