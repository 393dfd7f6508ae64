// Stand-in for the IDE host API's usage text chunk: a text with its attributes.
package com.intellij.usages

import com.intellij.openapi.editor.markup.TextAttributes

class TextChunk(val attributes: TextAttributes, val text: String)
