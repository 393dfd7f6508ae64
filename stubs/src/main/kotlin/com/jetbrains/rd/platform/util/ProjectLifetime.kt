// Stand-in for the platform layer's project lifetime.
package com.jetbrains.rd.platform.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createLifetime
import com.intellij.openapi.util.Key
import com.jetbrains.rd.util.lifetime.Lifetime

private val PROJECT_LIFETIME_KEY = Key<Lifetime>("ProjectLifetime")

/** Ends when the project is disposed. */
val Project.lifetime: Lifetime
  get() = getUserData(PROJECT_LIFETIME_KEY) ?: synchronized(this) {
    getUserData(PROJECT_LIFETIME_KEY) ?: createLifetime().also { putUserData(PROJECT_LIFETIME_KEY, it) }
  }
