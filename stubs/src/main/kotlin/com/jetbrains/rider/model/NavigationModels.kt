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

/**
 * Each solution gets one map from model class to instance, and the map is held weakly by solution.
 * The getOrPut calls run under the lock, so each model is made once per solution and class. In rd,
 * the generated extension getters create their models with getOrCreateExtension and bind them with
 * the solution's protocol. The objects made here are never bound, so their signals, calls and
 * properties act only within this process.
 */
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

data class RdUsageGroup(val groupingRuleId: String, val text: String, val icon: IconModel? = null)

/** A usage the backend found: its index in the session's list, texts, groups (by rule) and place. */
abstract class RdUsageBase(
  val index: Int,
  val text: String,
  val displayName: RichTextModel,
  val groups: List<RdUsageGroup>,
  val fileId: EditableEntityId?,
  val startOffset: Int,
  val endOffset: Int,
  val icon: IconModel? = null,
  val isAccessedForReading: Boolean = false,
  val isAccessedForWriting: Boolean = false
)

class RdUsage(index: Int, text: String, displayName: RichTextModel, groups: List<RdUsageGroup>, fileId: EditableEntityId?,
              startOffset: Int, endOffset: Int, icon: IconModel? = null)
  : RdUsageBase(index, text, displayName, groups, fileId, startOffset, endOffset, icon)

/** The 0-based line and column of a usage, and its occurrence's range in the usage's text. */
data class RdUsagePosition(val documentMoniker: String, val line: Int, val column: Int, val startOffset: Int,
                           val occurrenceRangeStartOffset: Int, val occurrenceRangeEndOffset: Int)

class RdMergeableUsage(index: Int, text: String, displayName: RichTextModel, groups: List<RdUsageGroup>, fileId: EditableEntityId?,
                       startOffset: Int, endOffset: Int, val position: RdUsagePosition, icon: IconModel? = null)
  : RdUsageBase(index, text, displayName, groups, fileId, startOffset, endOffset, icon)

data class RdUsageNavigationData(val index: Int, val requestFocus: Boolean)

data class RdUsageGroupNavigationData(val index: Int, val groupingRuleId: String, val requestFocus: Boolean)

data class RdUsageTargetNavigationData(val index: Int, val requestFocus: Boolean)

/** The usages of a session, in batches as the backend finds them. */
class RdUsageList : com.jetbrains.rd.framework.base.RdBindableBase() {
  val items: IMutableViewableList<List<RdUsageBase>> = ViewableList()
  val navigateTo = Signal<RdUsageNavigationData>()
  val navigateToGroup = Signal<RdUsageGroupNavigationData>()
  val updateItem = RdCall<Int, Boolean>()
}

class RdUsageTarget(val name: String, val icon: IconModel? = null) {
  val isValid = RdOptionalProperty<Boolean>()
}

class RdUsageTargetList(val items: List<RdUsageTarget>) {
  val navigateTo = Signal<RdUsageTargetNavigationData>()
}

class RdFindUsagesSession(val targets: RdUsageTargetList) {
  val usages = RdUsageList()
  val canReRun = RdOptionalProperty<Boolean>()
  val reRun = Signal<Unit>()
}

class RdUsageGroupingRule(
  val id: String,
  val groupingRuleName: String,
  val rank: Int,
  val isSeparable: Boolean,
  val configurable: Boolean = true,
  val groupingActionId: String? = null,
  val groupingActionInverted: Boolean = false,
  val icon: IconModel? = null,
  val isNavigateable: Boolean = false,
  val priorityDependsOnUsages: Boolean = false
) {
  val enabled: IProperty<Boolean> = Property(true)
}

class RdUsageGroupingRules(val items: List<RdUsageGroupingRule>)

class FindUsagesModel {
  val groupingRules = RdOptionalProperty<RdUsageGroupingRules>()
  /** The find-usages sessions by the id that createUsagesSession answers. */
  val sessions: com.jetbrains.rd.util.reactive.IMutableViewableMap<Int, RdFindUsagesSession> = com.jetbrains.rd.util.reactive.ViewableMap()
}

val Solution.findUsagesHost: FindUsagesModel get() = extension(FindUsagesModel::class.java) { FindUsagesModel() }

/** The backend's search popup an item of it came from; it makes a find-usages session of its items. */
class GotoSearchPopupModel {
  val createUsagesSession = RdCall<Unit, Int>()
}
