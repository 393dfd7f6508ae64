package com.jetbrains.rdclient.completion

import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.lookup.LookupElementDecorator
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.project.Project
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.CompletionItem

/**
 * A lookup element showing one backend completion item; it stays valid while the completion
 * session that sent it is alive.
 */
open class ProtocolLookupItemBase(val backend: IdeBackend,
                                  val completionItem: CompletionItem,
                                  val sessionLifetime: Lifetime) : LookupElement() {
    val project: Project get() = backend.project

    val displayName: String get() = completionItem.shortText

    override fun getLookupString(): String = completionItem.shortText

    override fun renderElement(presentation: LookupElementPresentation) {
        presentation.itemText = displayName
    }

    override fun toString(): String = "ProtocolLookupItem(${completionItem.id}, '$displayName')"
}

/**
 * The backend item behind a lookup element, looking through decorators; null for other elements.
 */
fun LookupElement?.tryGetProtocolItem(): ProtocolLookupItemBase? = when (this) {
    is ProtocolLookupItemBase -> this
    is LookupElementDecorator<*> -> delegate.tryGetProtocolItem()
    else -> null
}
