/*
 * Exception that carries the backend's error text and exposes it as exceptionText.
 */
package com.jetbrains.rdclient.util

class BackendException(val exceptionText: String) : Exception(exceptionText)
