// Stand-in for the protocol models of documents and editors: plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.framework.impl.RdOptionalProperty
import com.jetbrains.rd.rdtext.impl.RdDeferrableTextBuffer
import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.IProperty
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

data class EditableEntityId(val protocol: String, val filePath: String)

abstract class AbstractSandboxInfo {
  open val disableTypingAssists: Collection<Char> get() = emptyList()
  open val disableTypingActions: Boolean get() = false
}

class EditableEntity(val sandboxInfo: AbstractSandboxInfo?, val extensions: List<Any>) {
  val text = RdDeferrableTextBuffer()
  val textControls: IMutableViewableMap<TextControlId, TextControlModel> = ViewableMap()
  /** The backend's whole text, to compare with the frontend's. */
  val compareAllTextTask = RdCall<Unit, String>()
  val markup = RdOptionalProperty<RdMarkupModelBase>()
}

class EditableEntityCollection {
  val documents: IMutableViewableMap<EditableEntityId, EditableEntity> = ViewableMap()
  val focusedTextControlSession: IProperty<TextControlId?> = Property(null)
  val lastFocusedTextControlSession: IProperty<TextControlTuple?> = Property(null)
  val synchronizationModel = RdAsyncDocumentModel()
}

enum class TextControlLocation { UNTYPED, CONSOLE, PREVIEW, DIFF, MAIN_EDITOR }

data class TextControlId(val documentId: EditableEntityId, val tabIndex: Int, val kind: TextControlLocation, val clientId: String)

class LastFocusedTextControl

class TextControlTuple(val id: TextControlId) {
  val textControl = LastFocusedTextControl()
}

enum class OriginKind { Frontend, Backend }

data class DocOffsetAndVirtualModel(val offset: Int, val virtualDelta: Int)

data class SelectionRange(val selectionAnchor: DocOffsetAndVirtualModel, val activePosition: DocOffsetAndVirtualModel)

abstract class RdAbstractEditorVersion

/** Ordered by the master version, then the slave one. */
data class SelectionVersion(val masterVersion: Int, val slaveVersion: Int) : RdAbstractEditorVersion(), Comparable<SelectionVersion> {
  override fun compareTo(other: SelectionVersion) = compareValuesBy(this, other, { it.masterVersion }, { it.slaveVersion })

  /** A major change starts a new master version; a minor one counts within it. */
  fun incrementMaster(isMajorChange: Boolean) =
    if (isMajorChange) SelectionVersion(masterVersion + 1, 0) else SelectionVersion(masterVersion, slaveVersion + 1)

  fun incrementSlave() = SelectionVersion(masterVersion, slaveVersion + 1)
}

abstract class RdCaretModelChange

data class SelectionRangeWithVersion(val selection: SelectionRange, val version: SelectionVersion) : RdCaretModelChange()

enum class ScrollKind { MakeVisible, Center, CenterUp, CenterDown, Relative }

data class ScrollingInfo(val docOffset: Int?, val kind: ScrollKind)

class TextControlModel(val content: EditableEntityId, val origin: OriginKind, val additionalInfo: Any?) {
  val selection = RdOptionalProperty<SelectionRangeWithVersion>()
  val scrolling = Signal<ScrollingInfo>()
  val visibleRange = RdOptionalProperty<RdTextRange>()
  val spaceWidth = RdOptionalProperty<Int>()
  val isReadonly = RdOptionalProperty<Boolean>()
  val isVisible = RdOptionalProperty<Boolean>()
  val tabSize = RdOptionalProperty<Int>()
  val indentSize = RdOptionalProperty<Int>()
  val useTab = RdOptionalProperty<Boolean>()
  val rightMargin = RdOptionalProperty<Int>()
  val versionBeforeTypingSession = RdOptionalProperty<SelectionVersion>()
  val notificationPanels: IMutableViewableMap<Int, NotificationPanelModel> = ViewableMap()
  val markup = RdOptionalProperty<RdMarkupModelBase>()
}

class NotificationPanelModel(val id: String, val message: String, val links: Array<NotificationPanelHyperlinkModel>)

abstract class NotificationPanelHyperlinkModel(val text: String, val closeAfterClick: Boolean)

class NotificationPanelOpenSettingsHyperlinkModel(val configurableId: String, text: String, closeAfterClick: Boolean) :
  NotificationPanelHyperlinkModel(text, closeAfterClick)

class NotificationPanelCallbackHyperlinkModel(text: String, closeAfterClick: Boolean) : NotificationPanelHyperlinkModel(text, closeAfterClick) {
  val clicked = Signal<Unit>()
}

data class DocumentVersion(val value: com.jetbrains.rd.rdtext.intrinsics.TextBufferVersion) : AbstractDocumentVersion()
