package com.jetbrains.rdclient.daemon

/**
 * The backend daemon to restart: the one of the open files, or the solution-wide one.
 */
enum class DaemonKind { LOCAL, GLOBAL }
