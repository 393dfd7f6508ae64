/*
 * A stateless singleton call strategy that holds no backend reference.
 */
package com.jetbrains.rdclient.actions

object FrontendOnly : ActionCallStrategy()
