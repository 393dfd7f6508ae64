/*
 * Highlight info built from a type, a range and text that is already escaped, with no forced text
 * attributes or attributes key.
 */
package com.jetbrains.rdclient.daemon.highlighters.tooltips

import com.intellij.codeInsight.daemon.impl.HighlightInfo
import com.intellij.codeInsight.daemon.impl.HighlightInfoType
import com.intellij.openapi.util.TextRange

/**
 * Severity comes from the type, queried with a null element.
 */
open class FrontendHighlightInfo(type: HighlightInfoType, range: TextRange,
                                 escapedDescription: String?,
                                 escapedTooltip: String?,
                                 isAfterEndOfLine: Boolean, needsUpdateOnTyping: Boolean?
): HighlightInfo(
        null,
        null,
        type,
        range.startOffset,
        range.endOffset,
        escapedDescription,
        escapedTooltip,
        type.getSeverity(null),
        isAfterEndOfLine,
        needsUpdateOnTyping,
        false,
        0 ,
        null,
        null, null, 0)
