// Stand-in for the protocol's shared value models that markup models carry (colours, rich text,
// icons): plain classes shaped by their callers, only what markup needs.
package com.jetbrains.rider.model

data class RgbColor(val red: Int, val green: Int, val blue: Int) : AbstractColor()

data class RichStringModel(val text: String, val fontStyle: FontStyle = FontStyle.Regular, val effectStyle: EffectStyle = EffectStyle.None,
                           val foregroundColor: AbstractColor? = null, val backgroundColor: AbstractColor? = null, val effectColor: AbstractColor? = null)

data class RichTextModel(val parts: List<RichStringModel>)

abstract class IconModel
