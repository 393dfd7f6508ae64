// Stand-in for the IDE host's diff request of two contents.
package com.intellij.diff.requests

import com.intellij.diff.DiffContent

class SimpleDiffRequest(val title: String?, val content1: DiffContent, val content2: DiffContent, title1: String?, title2: String?)
