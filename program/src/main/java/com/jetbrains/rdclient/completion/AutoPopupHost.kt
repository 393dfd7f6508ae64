/*
 * An empty marker interface that declares no members for implementers.
 */
package com.jetbrains.rdclient.completion

interface AutoPopupHost
