// Stand-in for the IDE host's scale context: the user, system and object scales an icon is drawn at
// (all 1 unless set); contexts with equal scales are equal.
package com.intellij.ui.scale

enum class ScaleType {
  USR_SCALE, SYS_SCALE, OBJ_SCALE;

  fun of(value: Double) = Scale(this, value)
}

enum class DerivedScaleType { EFF_USR_SCALE, DEV_SCALE, PIX_SCALE }

data class Scale(val type: ScaleType, val value: Double)

class ScaleContext private constructor(private val scales: MutableMap<ScaleType, Double>) {
  fun setScale(scale: Scale): Boolean = scales.put(scale.type, scale.value) != scale.value

  fun getScale(type: ScaleType): Double = scales[type] ?: 1.0

  fun getScale(type: DerivedScaleType): Double = when (type) {
    DerivedScaleType.EFF_USR_SCALE -> getScale(ScaleType.USR_SCALE) * getScale(ScaleType.OBJ_SCALE)
    DerivedScaleType.DEV_SCALE -> getScale(ScaleType.SYS_SCALE)
    DerivedScaleType.PIX_SCALE -> getScale(DerivedScaleType.EFF_USR_SCALE) * getScale(ScaleType.SYS_SCALE)
  }

  fun copy() = ScaleContext(HashMap(scales))

  override fun equals(other: Any?) = other is ScaleContext && ScaleType.values().all { getScale(it) == other.getScale(it) }
  override fun hashCode() = ScaleType.values().map { getScale(it) }.hashCode()

  companion object {
    @JvmStatic fun create() = ScaleContext(HashMap())
    @JvmStatic fun createIdentity() = create()
  }
}
