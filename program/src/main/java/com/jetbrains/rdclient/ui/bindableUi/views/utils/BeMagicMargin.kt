package com.jetbrains.rdclient.ui.bindableUi.views.utils

/**
 * A class for storing well-known elements for any visual appearance.
 */
class BeMagicMargin {
    companion object {
        /**
         * A raw integer; no scaling is applied here.
         */
        const val FooterGap = 10
    }
}
