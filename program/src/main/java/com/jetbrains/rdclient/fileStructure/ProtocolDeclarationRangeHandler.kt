/*
 * Gives the declaration range of a file structure fake PSI element by returning its stored
 * declarationRange, which may be null.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.codeInsight.hint.DeclarationRangeHandler
import com.intellij.openapi.util.TextRange

class ProtocolDeclarationRangeHandler : DeclarationRangeHandler<ProtocolFileStructureFakePsiElement> {
  override fun getDeclarationRange(container: ProtocolFileStructureFakePsiElement): TextRange? {
    return container.declarationRange
  }
}
