/*
 * Wraps one backend usage model that lives in a protocol usage list. It answers the IDE's usage
 * queries from the model's fields and sends navigation as signals fired on that list. Validity has
 * two tiers. A cheap check marks the usage invalid for good once the list is unbound. A slower
 * check, used off the dispatch thread unless a fast-check setting is on, asks the backend through
 * the list's updateItem call and waits up to a second for the reply. Data lookups return a
 * single-item UsageInfo list, built once, or the usage itself as the navigatable.
 */
package com.jetbrains.rdclient.usages

import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.fileEditor.FileEditorLocation
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.usageView.UsageInfo
import com.intellij.usages.ReadWriteAccessUsage
import com.intellij.usages.Usage
import com.intellij.usages.UsageView
import com.intellij.usages.rules.UsageInFile
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.base.RdBindableBase
import com.jetbrains.rd.framework.impl.RdTask
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.hasValue
import com.jetbrains.rd.util.threading.SpinWait
import com.jetbrains.rd.util.threading.SynchronousScheduler
import com.jetbrains.rdclient.gotoType.GotoHost
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.IconModel
import com.jetbrains.rider.model.RdUsageBase
import com.jetbrains.rider.model.RdUsageGroupNavigationData
import com.jetbrains.rider.model.RdUsageList
import com.jetbrains.rider.model.RdUsageNavigationData
import java.time.Duration

abstract class FrontendUsageBase : Usage, UsageInFile, DataProvider, ReadWriteAccessUsage {

  companion object {
    val logger = Logger.getInstance(FrontendUsageBase::class.java)
  }

  abstract val usages: RdUsageList
  abstract val model: RdUsageBase
  abstract val project: Project

  /**
   * Position of this usage in the list; it is sent both in navigation data and in the updateItem
   * request.
   */
  val index: Int get() =  model.index

  fun navigateToGroup(groupInfo: RdUsageGroupNavigationData) = usages.navigateToGroup.fire(groupInfo)

  override fun isAccessedForWriting(): Boolean = model.isAccessedForWriting
  override fun isAccessedForReading(): Boolean = model.isAccessedForReading

  /**
   * Set by isValidFast and isValid, and never cleared, so once it is true no later call reports
   * the usage as valid.
   */
  private var wasInvalidated = false

  // Once the usage list is unbound, the usage stays invalid.
  private fun isValidFast(): Boolean {
    if (wasInvalidated)
      return false

    if (!usages.isBound) {
      wasInvalidated = true
      return false
    }

    return true
  }

  override fun isValid(): Boolean {
    if (!isValidFast())
      return false

    val application = ApplicationManager.getApplication()

    // On the dispatch thread only the cheap check applies, so the blocking backend round trip
    // below never runs there.
    if (application.isDispatchThread) {
      return true
    }

      if (IdeBackend.getInstance(project).useFastUsageValidityCheck) return true

    // Starts the backend check for this index on the synchronous scheduler; the answer lands in
    // task.result, which the loop below polls.
    val task = usages.updateItem.start(index, SynchronousScheduler)
    val bindable = usages.updateItem as RdBindableBase

    // Waits up to a second, pumping the protocol scheduler while no answer has arrived
    val completed = SpinWait.spinUntil(Lifetime.Eternal, Duration.ofMillis(1000)) {
      task.result.hasValue.apply {
        if (!this) {
          if (!usages.isBound) {
            // If the list was unbound while waiting, the task is completed with false, so the next
            // spin iteration finds a value and stops.
            @Suppress("UNCHECKED_CAST")
            (task as RdTask<Boolean>).set(false)
          } else if (bindable.protocol.scheduler.isActive) {
            bindable.containingExt?.pumpScheduler()
          }
        }
      }
    }

    val result = if (completed) {
      when (val taskResult = task.result.valueOrNull) {
        // A completed task with no result value counts as valid.
        null -> true
        is RdTaskResult.Success -> taskResult.value
        is RdTaskResult.Cancelled -> false
        is RdTaskResult.Fault -> {
          // A fault is logged and treated as invalid, which then latches below.
          logger.error("Usage validity check failed with an exception", taskResult.error)
          false
        }
      }
    } else {
      // A timeout counts as valid: no reply within 1000 ms gives true, and the latch stays unset.
      true
    }

    if (!result) {
      wasInvalidated = true
    }
    return result
  }

  override fun isReadOnly() = true

  override fun getLocation(): FileEditorLocation {
    // Callers cannot get a location from this usage; the call always throws.
    throw UnsupportedOperationException()
  }

  private fun createNavigationData(requestFocus: Boolean) = RdUsageNavigationData(model.index, requestFocus)

  override fun navigate(requestFocus: Boolean) {
    usages.navigateTo.fire(createNavigationData(requestFocus))
  }

  /**
   * Navigation availability uses only the cheap check and never triggers the backend round trip.
   */
  override fun canNavigate() = isValidFast()
  override fun canNavigateToSource() = isValidFast()

  fun getGroupIcon(groupingRuleId: String): IconModel? = model.getGroup(groupingRuleId)?.icon

  /**
   * The file is resolved through GotoHost from the model's fileId; a usage without a fileId has no
   * file.
   */
  override fun getFile(): VirtualFile? {
    val fileId = model.fileId
    return if (fileId != null) {
      GotoHost.getInstance(project).getItemContainingFile(fileId)
    } else {
      null
    }
  }

  /**
   * Built on first request; in PUBLICATION mode, concurrent first calls may each build a list, but
   * every reader sees the single value that was published.
   */
  private val myUsageInfoList by lazy(LazyThreadSafetyMode.PUBLICATION) {
    listOf(UsageInfo(FrontendUsagePsiElement(this, usages, project)))
  }

  override fun getData(dataId: String): Any? {
    return when {
      UsageView.USAGE_INFO_LIST_KEY.`is`(dataId) -> {
        // A negative start offset makes the UsageInfo lookup return null instead of the cached
        // list.
        if (model.startOffset < 0) null
        else myUsageInfoList
      }
      CommonDataKeys.NAVIGATABLE.`is`(dataId) -> this
      else -> null
    }

  }
}
