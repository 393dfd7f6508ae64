/*
 * Forwards a backend exception to the message pool only while automatic exception reporting is on,
 * and otherwise does nothing.
 */
package com.jetbrains.rdclient.protocol

import com.intellij.diagnostic.ExceptionAutoReportUtil
import com.intellij.diagnostic.LogMessage
import com.intellij.diagnostic.MessagePool
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.ExceptionWithAttachments
import com.intellij.util.ExceptionUtil

internal suspend fun routeBackendErrorToMessagePoolIfNeeded(backendException: Throwable, logMessage: String, attachments: Array<Attachment>) {
  if (ExceptionAutoReportUtil.isAutoReportEnabled()) {
    // Collects attachments from each ExceptionWithAttachments found in the exception's cause and
    // suppressed chain; in the logged message they follow the caller's attachments.
    val throwableAttachments = (ExceptionUtil.findCauseAndSuppressed(backendException, ExceptionWithAttachments::class.java)).flatMap {
      it.attachments.toList()
    }

    MessagePool.getInstance().addErrorMessage(LogMessage(
      backendException, logMessage, attachments.toList() + throwableAttachments
    ))
  }
}
