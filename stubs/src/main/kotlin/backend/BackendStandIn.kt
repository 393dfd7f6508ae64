// Stand-in for the backend process: plays the backend's side of the models on the shared in-process
// protocol. It has no language analysis; whoever drives it (tests, tries) puts into the models what
// the real backend would.
package backend

import com.jetbrains.ide.model.highlighterRegistration.HighlighterRegistrationHostModel
import com.jetbrains.ide.model.loggers.LoggerModel
import com.jetbrains.ide.model.popups.PopupInteractionModel
import com.jetbrains.ide.model.tooltips.TooltipsModel
import com.jetbrains.ide.model.uiautomation.UIAutomationInteractionModel
import com.jetbrains.ide.model.uicontext.UiContextModel
import com.jetbrains.rd.framework.IProtocol
import com.jetbrains.rider.model.ActionsModel
import com.jetbrains.rider.model.AsyncActionsModel
import com.jetbrains.rider.model.ShellModel
import com.jetbrains.rider.model.SolutionModel
import com.jetbrains.rider.model.TestModel

class BackendStandIn(val protocol: IProtocol) {
  private val lifetime = protocol.lifetime

  val solutionModel = SolutionModel.create(lifetime, protocol)
  val actionsModel = ActionsModel.create(lifetime, protocol)
  val asyncActionsModel = AsyncActionsModel.create(lifetime, protocol)
  val popupInteractionModel = PopupInteractionModel.create(lifetime, protocol)
  val uiInteractionModel = UIAutomationInteractionModel.create(lifetime, protocol)
  val loggerModel = LoggerModel.create(lifetime, protocol)
  val uiContextModel = UiContextModel.create(lifetime, protocol)
  val tooltipModel = TooltipsModel.create(lifetime, protocol)
  val highlighterRegistrationHostModel = HighlighterRegistrationHostModel.create(lifetime, protocol)
  val testModel = TestModel.create(lifetime, protocol)
  val shellModel = ShellModel.create(lifetime, protocol)

  /** Sends a backend message: it reaches the frontend through the protocol's queue. */
  fun send(message: () -> Unit) = protocol.scheduler.queue(message)
}
