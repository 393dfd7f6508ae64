package com.jetbrains.rdclient.completion

/**
 * Who decides on the completion auto-popup for a language: the host's generic rules, or the
 * backend, whose session ending without items also ends the lookup.
 */
enum class AutoPopupBackendSupportPolicy {
    GENERIC_IJ,
    TRUST_BACKEND
}
