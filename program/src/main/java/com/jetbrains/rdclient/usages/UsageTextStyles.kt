package com.jetbrains.rdclient.usages

import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font

/** Usage texts: plain, the occurrence in bold, position hints in grey, errors in red. */
val regularStyle = TextAttributes(null, null, null, null, Font.PLAIN)
val boldStyle = TextAttributes(null, null, null, null, Font.BOLD)
val hintStyle = TextAttributes(Color.GRAY, null, null, null, Font.PLAIN)
val errorStyle = TextAttributes(Color.RED, null, null, null, Font.PLAIN)
