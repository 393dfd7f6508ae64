// Stand-in for the IDE host API's per-file highlighting levels.
package com.intellij.codeInsight.daemon.impl.analysis

enum class FileHighlightingSetting { SKIP_HIGHLIGHTING, SKIP_INSPECTION, FORCE_HIGHLIGHTING, NONE }
