// Stand-in for the reactive framework's durations.
package com.jetbrains.rd.util.time

import java.time.Duration

val infiniteDuration: Duration = Duration.ofMillis(Long.MAX_VALUE)
