/*
 * Lets plugins registered under an extension point supply markup-model extensions for a document,
 * tied to a lifetime, with an editor overload that just forwards the editor's document. The
 * companion helper finds an extension on an RdMarkupModel by its key.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rider.model.MarkupModelExtension
import com.jetbrains.rider.model.RdMarkupModel

interface IFrontendProtocolMarkupExtension {
       fun createExtensions (lifetime: Lifetime, document: Document) : List<MarkupModelExtension>

       @JvmDefault
       fun createExtensions (lifetime: Lifetime, editor: Editor) : List<MarkupModelExtension> {
             return createExtensions(lifetime, editor.document)
       }

	companion object {
              fun <T: MarkupModelExtension> RdMarkupModel.getExtension (key: Key<T>) : T {
                    // Matching compares each extension's key string with key.toString(), and the
                    // first match is the one returned.
                    return this.extensions.firstOrNull { it.key == key.toString() } as T
              }

		val EP_NAME = ExtensionPointName.create<IFrontendProtocolMarkupExtension>("com.intellij.rdclient.markupExtension")

	}
}
