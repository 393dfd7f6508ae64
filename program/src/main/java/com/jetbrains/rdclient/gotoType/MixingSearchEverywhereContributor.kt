package com.jetbrains.rdclient.gotoType

import com.intellij.openapi.project.Project
import com.intellij.psi.impl.FakePsiElement

/**
 * Search Everywhere results that mix the backend's items with the host's own.
 */
class MixingSearchEverywhereContributor {
  /**
   * A result of a mixed search; [originalItem] is the item it shows.
   */
  class MixingSearchItem(private val myProject: Project, val originalItem: Any) : FakePsiElement() {
    override fun getProject(): Project = myProject

    override fun getName(): String = originalItem.toString()
  }
}
