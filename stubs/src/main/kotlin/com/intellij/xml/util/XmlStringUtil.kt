// Stand-in for the IDE host API's XML string helpers: only the members the project calls.
package com.intellij.xml.util

object XmlStringUtil {
  @JvmStatic fun escapeString(text: String?): String =
    text.orEmpty().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

  @JvmStatic fun wrapInHtml(text: String) = "<html>$text</html>"
}
