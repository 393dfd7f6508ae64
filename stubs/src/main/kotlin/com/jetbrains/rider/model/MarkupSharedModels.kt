// Stand-in for the protocol's shared value models that markup models carry (colours, rich text,
// icons): plain classes shaped by their callers, only what markup needs.
package com.jetbrains.rider.model

data class RgbColor(val red: Int, val green: Int, val blue: Int)

data class RichStringModel(val text: String)

data class RichTextModel(val parts: List<RichStringModel>)

abstract class IconModel
