// Stand-in for the IDE host API: only the members the project calls.
package com.intellij.openapi.progress

class ProcessCanceledException(cause: Throwable? = null) : RuntimeException(cause)
