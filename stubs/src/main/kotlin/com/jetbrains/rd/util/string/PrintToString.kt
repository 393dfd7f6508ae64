// Stand-in for the reactive framework's pretty printer: a model's printed form is its toString.
package com.jetbrains.rd.util.string

fun Any?.printToString(): String = toString()
