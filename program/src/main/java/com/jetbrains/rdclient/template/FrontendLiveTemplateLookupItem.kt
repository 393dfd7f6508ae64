/*
 * Implements a completion lookup entry for a live template that shows its display name with an
 * icon converted from a protocol icon model. When inserted, it either uses the default lookup
 * insertion or, given a start offset, overwrites the text from that offset up to the insertion
 * tail with the display name and commits the document.
 */
package com.jetbrains.rdclient.template

import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.toIdeaIcon
import com.jetbrains.rider.model.IconModel

class FrontendLiveTemplateLookupItem(val displayName: String,
                                     private val protocolIcon: IconModel?,
                                     val iconHost: FrontendIconHost,
                                     val editor: Editor,
                                     val startOffset: Int? = null
                                     ) : LookupElement() {
    companion object {
        val LTLookupFocusHandled: Key<Boolean> = Key("LTLookupFocusHandled")
    }

    override fun getLookupString(): String {
        return displayName
    }

    override fun renderElement(presentation: LookupElementPresentation?) {
        // Nothing is set when presentation is null, and the icon stays null when no protocol icon
        // was given.
        presentation?.itemText = displayName
        presentation?.icon = protocolIcon?.toIdeaIcon(iconHost)
    }

    override fun handleInsert(context: InsertionContext) {
        // Without a start offset the default LookupElement insertion is used.
        if (startOffset == null) {
            super.handleInsert(context)
        }
        else {
            // With startOffset 10 and tailOffset 14 the four characters between them become the
            // display name.
            context.document.replaceString(startOffset, context.tailOffset, displayName);
            // Commits so the PSI matches the edited document text.
            context.commitDocument();
        }
    }
}
