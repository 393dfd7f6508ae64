package com.jetbrains.rdclient.daemon.highlighters.gutterMarks

/**
 * Where a gutter mark goes among the marks of its line: the host orders by [frontendWeight]; marks
 * of equal weight are ordered by the backend's kind and priority.
 */
data class GutterMarkWeight(val kindWeight: Int, val priority: Int) {
    val frontendWeight: Int get() = kindWeight

    companion object {
        fun compareByBackend(a: GutterMarkWeight, b: GutterMarkWeight): Int =
            compareValuesBy(a, b, { it.kindWeight }, { it.priority })
    }
}

/**
 * The weight of a gutter mark kind; the kinds the frontend does not order share weight 0.
 */
fun getWeightBy(kind: String): Int = 0

/**
 * A gutter icon renderer the host may merge with others on the same line, in weight order.
 */
interface MergableGutterIconRenderer : Comparable<MergableGutterIconRenderer> {
    fun getWeight(): Int

    override fun compareTo(other: MergableGutterIconRenderer): Int = getWeight().compareTo(other.getWeight())
}
