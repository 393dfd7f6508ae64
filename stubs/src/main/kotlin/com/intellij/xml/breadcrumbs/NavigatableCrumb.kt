// Stand-in for the IDE host API's navigatable breadcrumb.
package com.intellij.xml.breadcrumbs

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.TextRange
import com.intellij.ui.components.breadcrumbs.Crumb

interface NavigatableCrumb : Crumb {
  fun navigate(editor: Editor, withSelection: Boolean)
  fun getHighlightRange(): TextRange?
}
