// Stand-in for the protocol's asynchronous request models (patches, their steps, requests and
// responses, the synchronization model): plain classes shaped by their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.util.reactive.Signal

/** A document's version in patches: the same as the synchronizer's. */
typealias RdDocumentVersion = DocumentVersion

/** An editor's version in patches: the same as the editor synchronizer's. */
typealias RdEditorVersion = SelectionVersion

/** One step of a patch. */
interface RdPatchStep

enum class RdTextModificationKind { Insert, Remove, Replace, Reset }

data class RdDocumentChange(
  val documentId: EditableEntityId,
  val startOffset: Int,
  val oldText: String,
  val newText: String,
  val modificationKind: RdTextModificationKind
) : RdPatchStep

/** A caret or selection change of one editor. */
interface RdSelectionChangeBase {
  val editorId: TextControlId
}

data class RdSelectionRange(val start: DocOffsetAndVirtualModel, val end: DocOffsetAndVirtualModel)

data class RdSelectionChange(override val editorId: TextControlId, val oldSelection: RdSelectionRange, val newSelection: RdSelectionRange) :
  RdCaretModelChange(), RdSelectionChangeBase, RdPatchStep

data class RdCaretChange(override val editorId: TextControlId, val oldOffset: DocOffsetAndVirtualModel, val newOffset: DocOffsetAndVirtualModel) :
  RdCaretModelChange(), RdSelectionChangeBase, RdPatchStep

abstract class RdClipboardChange : RdPatchStep

data class RdAddHistoryItemToTop(val string: String) : RdClipboardChange()

data class RdScrollingRequest(val editorId: TextControlId, val info: ScrollingInfo) : RdPatchStep

/** A step that does not change what the user sees; patches are compared without it. */
abstract class RdTransparentStep : RdPatchStep

/** Something the frontend is asked to show after a patch is applied. */
abstract class RdPatchFeature

class RdLiveTemplateExpansion(val template: LiveTemplateInitialDataModel) : RdPatchFeature()

/**
 * Changes of documents, editors and the clipboard, with the versions they expect before and leave
 * after; id and version lists are parallel.
 */
data class RdPatch(
  val expectedDocIds: List<EditableEntityId>,
  val expectedDocVersions: List<RdDocumentVersion>,
  val updatedDocIds: List<EditableEntityId>,
  val updatedDocVersions: List<RdDocumentVersion>,
  val expectedEditorIds: List<TextControlId>,
  val expectedEditorVersions: List<RdEditorVersion>,
  val updatedEditorIds: List<TextControlId>,
  val updatedEditorVersions: List<RdEditorVersion>,
  val expectedClipboardVersion: Int?,
  val updatedClipboardVersion: Int?,
  val changes: List<RdPatchStep>,
  val initialSelectionHint: RdSelectionChange?,
  val initialCaretHint: RdCaretChange?,
  val features: List<RdPatchFeature>?,
  val disableCaretShiftOnWhitespace: Boolean
)

abstract class RdRequest(val requestId: Int)

class RdApplyPathRequest(val patch: RdPatch, requestId: Int) : RdRequest(requestId)

class RdCallActionRequest(val timestamps: ActionTimestampSetModel, val actionId: String, val place: String, requestId: Int) : RdRequest(requestId)

class RdCallEditorActionRequest(val actionId: String, val editorId: TextControlId, requestId: Int) : RdRequest(requestId)

/** The backend's answer to one request; answers come in the order of the requests. */
abstract class RdResponse(val requestId: Int)

class RdSuccessResponse(requestId: Int) : RdResponse(requestId)

/** Done, with the backend's own patch (null: nothing changed). */
class RdPatchResponse(requestId: Int, val patch: RdPatch?) : RdResponse(requestId)

class RdRetryResponse(requestId: Int, val message: String) : RdResponse(requestId)

class RdFailureResponse(requestId: Int, val message: String) : RdResponse(requestId)

data class LastDocumentVersion(val documentId: EditableEntityId, val version: RdDocumentVersion)

/** The queue of frontend requests and backend patches of one solution's editors. */
class RdAsyncDocumentModel {
  val requests = Signal<List<RdRequest>>()
  val responses = Signal<List<RdResponse>>()
  val backendPatches = Signal<RdPatch>()
  val lastDocumentVersion = Signal<LastDocumentVersion>()
  /** The backend's state of the given editors, as a patch from the versions it knows. */
  val getEditorStates = RdCall<List<TextControlId>, RdPatch>()
}
