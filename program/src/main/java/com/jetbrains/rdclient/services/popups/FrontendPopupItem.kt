/*
 * Pairs a backend popup menu item with the separator shown just above it, if there is one.
 */
package com.jetbrains.rdclient.services.popups

import com.jetbrains.ide.model.popups.RdPopupMenuModelItem

class FrontendPopupItem(val model: RdPopupMenuModelItem, val separator: RdPopupMenuModelItem?)
