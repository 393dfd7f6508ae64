@file:JvmName("FrontendCallActionRequestKt")

package com.jetbrains.rdclient.actions.cwm

import com.intellij.openapi.diagnostic.Logger

/**
 * Top-level so FrontendCallActionRequest can log; internal keeps it within this module.
 */
internal val logger = Logger.getInstance(FrontendCallActionRequest::class.java)
