// Stand-in for a protocol model: a plain class shaped by its callers.
package com.jetbrains.rider.model

data class RgbaColor(val red: Int, val green: Int, val blue: Int, val alpha: Int) : AbstractColor()
