package com.jetbrains.rdclient.actions

object FrontendActionPlaces {
  val BE_CONTROLS_CONTEXT_MENU = "BE_CONTROLS_CONTEXT_MENU"

  /**
   * Places that indicate that this is a popup menu.
   */
  private val popupPlaces = setOf(BE_CONTROLS_CONTEXT_MENU)

  /**
   * Only places listed in popupPlaces count; any other string is not a popup.
   */
  fun isPopupPlace(place: String): Boolean = place in popupPlaces
}
