// Stand-in for the IDE host's feature usage statistics: records the features used, so a test can
// read them.
package com.intellij.featureStatistics

class FeatureUsageTracker {
  val usedFeatures: MutableList<String> = java.util.concurrent.CopyOnWriteArrayList()

  fun triggerFeatureUsed(featureId: String) { usedFeatures.add(featureId) }

  companion object {
    private val instance = FeatureUsageTracker()
    @JvmStatic fun getInstance() = instance
  }
}
