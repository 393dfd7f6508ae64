// Stand-in for the IDE host's action manager implementation.
package com.intellij.openapi.actionSystem.impl

import com.intellij.openapi.actionSystem.ex.ActionManagerEx

class ActionManagerImpl : ActionManagerEx()
