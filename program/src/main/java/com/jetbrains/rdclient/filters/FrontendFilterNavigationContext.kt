/*
 * Holds the navigation context text and the delta used to shift hyperlink offsets into that text.
 */
package com.jetbrains.rdclient.filters

data class FrontendFilterNavigationContext(val text : String, val delta : Int)
