// Stand-in for the protocol model of a backend language: a plain class, equal by name.
package com.jetbrains.rider.model

data class RdLanguage(val name: String)
