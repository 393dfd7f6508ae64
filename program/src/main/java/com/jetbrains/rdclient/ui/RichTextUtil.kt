package com.jetbrains.rdclient.ui

import com.jetbrains.rider.model.RichTextModel

/**
 * The text of all parts, without their styles.
 */
fun RichTextModel.toSimpleText(): String = parts.joinToString("") { it.text }
