package com.jetbrains.rdclient.editors

import com.jetbrains.rider.model.SelectionVersion

/**
 * The version a text control's selection starts from.
 */
fun getInitVersion(): SelectionVersion = SelectionVersion(0, 0)
