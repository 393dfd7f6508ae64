/*
 * Runs the shared lookup-choosing logic under the "EditorChooseLookupItemReplace" frontend id; the
 * inherited base class decides between backend and frontend execution.
 */
package com.jetbrains.rdclient.editorActions

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

class RdclientChooseLookupItemActionReplace(baseHandler: EditorActionHandler) : RdclientChooseLookupItemActionBase("EditorChooseLookupItemReplace",
                                                                                                                    baseHandler)
