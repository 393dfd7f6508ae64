// Stand-in for the protocol's colour, text-style and colour-chooser models: plain classes shaped by
// their callers.
package com.jetbrains.rider.model

import com.jetbrains.rd.util.reactive.IMutableViewableMap
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

abstract class AbstractColor

data class DualColor(val lightColor: RgbaColor, val darkColor: RgbaColor) : AbstractColor()

enum class ColorId { DefaultForeground, Gray, LabelForeground, LabelForegroundBrighter, LabelDisabled, ListBackground }

data class ThemeColorId(val id: ColorId) : AbstractColor()

enum class FontStyle { Regular, Italic, Bold, Strikeout, Underline }

enum class EffectStyle { None, StraightUnderline, WeavyUnderline, StrikeOut, SearchMatch_IDEA }

class ColorChooserParam(val caption: String, val preselectedColor: RgbaColor?, val enableOpacity: Boolean, val opacityInPercent: Boolean)

/** One chooser the backend asked for: the picked colours go back on its signals. */
class ColorChooserSession(val param: ColorChooserParam) {
  val colorChanged = Signal<RgbaColor?>()
  val closed = Signal<RgbaColor?>()
}

class ColorChooserModel {
  val colorChooserSessions: IMutableViewableMap<Int, ColorChooserSession> = ViewableMap()
}

fun Solution.getColorChooserModel() = colorChooserModel
