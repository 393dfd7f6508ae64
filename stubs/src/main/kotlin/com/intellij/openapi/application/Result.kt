// Stand-in for the IDE host API's result of a write command.
package com.intellij.openapi.application

open class Result<T>
