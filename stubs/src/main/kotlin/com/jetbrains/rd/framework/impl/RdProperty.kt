// Stand-in for the protocol framework's property: works unbound as a plain property.
package com.jetbrains.rd.framework.impl

import com.jetbrains.rd.util.reactive.Property

class RdProperty<T>(initial: T) : Property<T>(initial)
