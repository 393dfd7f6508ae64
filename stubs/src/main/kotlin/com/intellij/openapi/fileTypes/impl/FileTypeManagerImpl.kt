// Stand-in for the IDE host's file type manager: associates extensions with file types and tells
// FileTypeManager.TOPIC's listeners before and after a change.
package com.intellij.openapi.fileTypes.impl

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager

class FileTypeManagerImpl : FileTypeManager() {
  fun associate(type: FileType, matcher: ExtensionFileNameMatcher, fireChange: Boolean) {
    if (fireChange) fireBeforeFileTypesChanged()
    byExtension[matcher.extension] = type
    if (fireChange) fireFileTypesChanged()
  }

  fun fireBeforeFileTypesChanged() = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).beforeFileTypesChanged()
  fun fireFileTypesChanged() = ApplicationManager.getApplication().messageBus.syncPublisher(TOPIC).fileTypesChanged()
}

/** A file type defined by the user's settings; none are defined here. */
abstract class AbstractFileType : FileType
