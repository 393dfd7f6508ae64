// Stand-in for the protocol models of navigation and views (hyperlinks, code structure, show
// implementations, quick documentation, breadcrumbs, alt-enter): plain classes shaped by their
// callers; extension models are one instance per solution.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.util.reactive.IMutableViewableList
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableList
import java.util.WeakHashMap

private val solutionExtensions = WeakHashMap<Solution, MutableMap<Class<*>, Any>>()

@Suppress("UNCHECKED_CAST")
private fun <T : Any> Solution.extension(modelClass: Class<T>, create: () -> T): T =
  synchronized(solutionExtensions) { solutionExtensions.getOrPut(this) { HashMap() }.getOrPut(modelClass, create) as T }

/** The backend opened the project as a solution (set by the backend). */
val Solution.isOpenedInSolution: RdOptionalProperty<Boolean>
  get() = extension(SolutionOpenedState::class.java) { SolutionOpenedState() }.isOpenedInSolution

class SolutionOpenedState {
  val isOpenedInSolution = RdOptionalProperty<Boolean>()
}

enum class BrowseMode { None, Declaration, TypeDeclaration, Implementation }

data class HyperlinkHighlightingArgs(val textControlId: TextControlId, val offset: Int, val mode: BrowseMode)

abstract class HyperlinkHighlightingResultBase

class HyperlinkHighlightingResult(val textRange: RdTextRange) : HyperlinkHighlightingResultBase()

class HyperlinkHighlightingDumpModeResult(val message: String) : HyperlinkHighlightingResultBase()

class HyperlinkHighlightingModel {
  val getElementRange = RdCall<HyperlinkHighlightingArgs, HyperlinkHighlightingResultBase>()
}

val Solution.hyperlinkHighlightingModel: HyperlinkHighlightingModel get() = extension(HyperlinkHighlightingModel::class.java) { HyperlinkHighlightingModel() }

/** A node of the backend's code structure; [children] are indices into the same list. */
class CodeStructureTreeNode(
  val index: Int,
  val children: List<Int>,
  val isSelectable: Boolean,
  val elementIcon: Int,
  val stateIcon: Int,
  val nodeName: String,
  val nodeValueTypeName: String?,
  val consoleName: String?,
  val offset: Int = 0,
  val endOffset: Int = 0,
  val icon: IconModel? = null,
  val declarationRange: RdTextRange? = null
) {
  val name: String get() = nodeName
  val id: Int get() = index
  val navigable: Boolean get() = isSelectable
}

data class CodeStructureTreeNodes(val fileId: EditableEntityId, val treeNodes: List<CodeStructureTreeNode>)

data class CodeStructureNavigateTo(val id: Int, val focus: Boolean)

class CodeStructureTreeModel {
  val treeNodes = RdOptionalProperty<CodeStructureTreeNodes>()
  val toolWindowVisible: IProperty<Boolean> = Property(false)
  val navigateTo = Signal<CodeStructureNavigateTo>()
}

val Solution.codeStructureTreeModel: CodeStructureTreeModel get() = extension(CodeStructureTreeModel::class.java) { CodeStructureTreeModel() }

data class ImplementationElementModel(val presentableText: String, val locationText: String?)

class ImplementationViewSessionModel(val dataContext: List<RdDataConstant>?, val completionItemId: Int?, val popupItemIndex: Int?) {
  val implementations: IMutableViewableList<ImplementationElementModel> = ViewableList()
  val searchDone = RdOptionalProperty<Boolean>()
}

class ShowImplementationsModel {
  val session: IProperty<ImplementationViewSessionModel?> = Property(null)
}

val Solution.showImplementationsModel: ShowImplementationsModel get() = extension(ShowImplementationsModel::class.java) { ShowImplementationsModel() }

class QuickDocElementInfo(val presentableName: String?, val descriptionHtml: String)

data class QuickDocNavigationArgs(val url: String?)

/** One quick-doc session of the backend: documentation of links and navigation from it. */
class QuickDocSessionModel {
  val getUrlInfo = RdCall<String, QuickDocElementInfo?>()
  val navigate = Signal<QuickDocNavigationArgs>()
}

data class CrumbActionEvent(val id: Int, val command: String?, val time: Long, val modifiers: Int)

class CrumbActionModel(val name: String) {
  val actionExecute = RdCall<CrumbActionEvent, Unit>()
}

class CrumbModel(val text: String, val tooltip: String?, val textRange: RdTextRange?, val actions: List<CrumbActionModel>) {
  val navigate = RdCall<Boolean, Unit>()
}

/** The backend's model of an alt-enter (intentions) popup. */
class PopupActionModel(val title: String?)

class AltEnterModel {
  val altEnterPopup: IProperty<PopupActionModel?> = Property(null)
}

val Solution.altEnterModel: AltEnterModel get() = extension(AltEnterModel::class.java) { AltEnterModel() }
