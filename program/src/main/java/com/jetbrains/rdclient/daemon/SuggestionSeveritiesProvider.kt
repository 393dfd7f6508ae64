/*
 * Adds one extra highlight severity named SUGGESTION, ranked above INFORMATION, and gives it a
 * text-attributes key and an inspections-OK icon. It also controls how that severity shows in the
 * traffic-light renderer and in go-to-by-severity navigation.
 */
package com.jetbrains.rdclient.daemon

import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.codeInsight.daemon.impl.HighlightInfoType.HighlightInfoTypeImpl
import com.intellij.codeInsight.daemon.impl.HighlightInfoType.Iconable
import com.intellij.codeInsight.daemon.impl.SeveritiesProvider
import com.intellij.icons.AllIcons
import com.intellij.lang.annotation.HighlightSeverity
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import javax.swing.Icon

internal class SuggestionSeveritiesProvider : SeveritiesProvider() {

    override fun getSeveritiesHighlightInfoTypes(): List<HighlightInfoType> {
        // The local class only adds the Iconable icon on top of the standard highlight info type.
        class SuggestionHighlightInfoType(severity: HighlightSeverity, attributesKey: TextAttributesKey)
              : HighlightInfoTypeImpl(severity, attributesKey), Iconable {
             override fun getIcon(): Icon {
                   return AllIcons.General.InspectionsOK
             }
        }

        return listOf(SuggestionHighlightInfoType(SUGGESTION_SEVERITY, SUGGESTION))
    }

    override fun getTrafficRendererColor(textAttributes: TextAttributes): Color {
        // The traffic renderer colour is taken from the attributes' error stripe colour.
        return textAttributes.errorStripeColor
    }

    override fun isGotoBySeverityEnabled(minSeverity: HighlightSeverity): Boolean {
        // This is an identity comparison, so navigation is disabled only when the minimum severity
        // is this exact SUGGESTION object.
        return SUGGESTION_SEVERITY !== minSeverity
    }

    companion object {
        /**
         * Adding 10 to INFORMATION's value sorts SUGGESTION just above INFORMATION in severity
         * ordering.
         */
        val SUGGESTION_SEVERITY = HighlightSeverity("SUGGESTION", HighlightSeverity.INFORMATION.myVal + 10)
        val SUGGESTION = TextAttributesKey.createTextAttributesKey("SUGGESTION")
    }
}
