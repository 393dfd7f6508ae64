/*
 * Language with id IDEA_BACKEND that the backend file type, parser definition and element types
 * all attach to.
 */
package com.jetbrains.rdclient.idea

import com.intellij.lang.Language

object IdeaBackendLanguage : Language("IDEA_BACKEND")
