package com.jetbrains.rdclient.protocol

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.util.Condition

/**
 * The modality a flush is posted under, and the condition that expires it.
 */
data class ModalityStateWithCondition(val modalityState: ModalityState, val condition: Condition<*>)
