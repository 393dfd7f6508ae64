// Stand-in for the IDE host API's editor font types.
package com.intellij.openapi.editor.colors

enum class EditorFontType { PLAIN, BOLD, ITALIC }
