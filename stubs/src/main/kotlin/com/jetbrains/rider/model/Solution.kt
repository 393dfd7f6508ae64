// Stand-in for the protocol models of the solution: plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.ViewableMap

abstract class RdSolutionDescription

class RdVirtualSolution(val name: String, val location: String, val projectFilePaths: List<String>) : RdSolutionDescription()

class RdOpenSolution(val description: RdSolutionDescription, val forceOpenInNewFrame: Boolean)

class Solution(val solutionOpenStrategy: RdOpenSolution) {
  val editors = EditableEntityCollection()
  val colorChooserModel = ColorChooserModel()
}

/** The root model of the backend process: its solutions by id. */
class SolutionModel private constructor() {
  val solutions: IMutableViewableMap<Int, Solution> = ViewableMap()

  companion object {
    fun create(lifetime: Lifetime, protocol: IProtocol) = protocol.getOrCreateRootModel(SolutionModel::class.java) { SolutionModel() }
  }
}
