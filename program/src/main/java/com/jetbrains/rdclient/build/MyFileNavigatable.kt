/*
 * A Navigatable that fires a FileNavigation with the stored position and focus flag on the build
 * model's navigate signal. Both of its navigation checks always answer true.
 */
package com.jetbrains.rdclient.build

import com.intellij.openapi.project.Project
import com.intellij.pom.Navigatable
import com.jetbrains.rider.model.FileNavigation
import com.jetbrains.rider.model.FilePositionModel
import com.jetbrains.rider.model.ThinClientBuildModel

internal class MyFileNavigatable(val project: Project, val buildModel: ThinClientBuildModel,
                                 val position: FilePositionModel) : Navigatable {
  override fun navigate(requestFocus: Boolean) {
    buildModel.navigate.fire(FileNavigation(position, requestFocus))
  }

  override fun canNavigate() = true
  override fun canNavigateToSource() = true
}
