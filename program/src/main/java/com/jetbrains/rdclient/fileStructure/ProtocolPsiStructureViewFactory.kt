/*
 * Gives any PSI file the structure view built by the registered extension whose implementation
 * class is ProtocolStructureViewBuilder. It returns null when no such extension is registered,
 * leaving the file without a structure view.
 */
package com.jetbrains.rdclient.fileStructure

import com.intellij.ide.structureView.StructureViewBuilder
import com.intellij.lang.PsiStructureViewFactory
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiFile

class ProtocolPsiStructureViewFactory : PsiStructureViewFactory {
    override fun getStructureViewBuilder(psiFile: PsiFile): StructureViewBuilder? {
        // Look up the registered ProtocolStructureViewBuilder extension and instantiate it with the application container
        (StructureViewBuilder.EP_NAME.extensions.find { it.implementationClass == ProtocolStructureViewBuilder::class.java.name })?.let {
            return it.instantiate(it.implementationClass, ApplicationManager.getApplication().picoContainer)
        }
        return null
    }
}
