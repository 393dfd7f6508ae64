// Stand-in for the reactive framework's plain form of firing a Unit signal.
package com.jetbrains.rd.util.reactive

fun fire(signal: ISignal<Unit>) = signal.fire(Unit)
