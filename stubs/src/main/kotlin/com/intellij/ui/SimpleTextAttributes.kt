// Stand-in for the IDE host API's styled text fragments: attributes (style bits and colours), a
// container taking fragments, and a component that keeps the fragments it was given.
package com.intellij.ui

import com.intellij.openapi.editor.markup.EffectType
import com.intellij.openapi.editor.markup.TextAttributes
import java.awt.Color
import java.awt.Font
import javax.swing.Icon
import javax.swing.JLabel

class SimpleTextAttributes(val bgColor: Color?, val fgColor: Color?, val waveColor: Color?, val style: Int) {
  constructor(style: Int, fgColor: Color?) : this(null, fgColor, null, style)

  val fontStyle: Int get() = style and (Font.BOLD or Font.ITALIC)

  fun toTextAttributes(): TextAttributes {
    val effect = when {
      style and STYLE_UNDERLINE != 0 -> EffectType.LINE_UNDERSCORE
      style and STYLE_WAVED != 0 -> EffectType.WAVE_UNDERSCORE
      style and STYLE_STRIKEOUT != 0 -> EffectType.STRIKEOUT
      else -> null
    }
    return TextAttributes(fgColor, bgColor, waveColor, effect, fontStyle)
  }

  companion object {
    const val STYLE_PLAIN = Font.PLAIN
    const val STYLE_BOLD = Font.BOLD
    const val STYLE_ITALIC = Font.ITALIC
    const val STYLE_STRIKEOUT = 4
    const val STYLE_WAVED = 8
    const val STYLE_UNDERLINE = 16
    const val STYLE_SEARCH_MATCH = 64
    @JvmField val REGULAR_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, null)
    /**
     * These colours are fixed here, whereas the host's grayed and link attributes take their
     * colours from the current theme.
     */
    @JvmField val GRAYED_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.gray)
    @JvmField val LINK_PLAIN_ATTRIBUTES = SimpleTextAttributes(STYLE_PLAIN, Color.blue)
  }
}

interface ColoredTextContainer {
  fun append(fragment: String, attributes: SimpleTextAttributes)
  fun setIcon(icon: Icon?)
}

/** Keeps its fragments; shows their text as a label. */
open class SimpleColoredComponent : JLabel(), ColoredTextContainer {
  class Fragment(val text: String, val attributes: SimpleTextAttributes)
  val fragments = ArrayList<Fragment>()
  var ipad: java.awt.Insets = java.awt.Insets(1, 2, 1, 2)

  override fun append(fragment: String, attributes: SimpleTextAttributes) {
    fragments.add(Fragment(fragment, attributes))
    text = fragments.joinToString("") { it.text }
  }

  open fun clear() {
    fragments.clear()
    text = ""
    icon = null
  }

  /**
   * The argument is ignored, so every fragment is included; in the host, mainOnly true leaves out
   * the fragments not marked as main text.
   */
  fun getCharSequence(mainOnly: Boolean): CharSequence = fragments.joinToString("") { it.text }
  override fun toString() = getCharSequence(false).toString()
}
