// Stand-in for the IDE host API's action places: only the members the project calls.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  public static final String UNKNOWN = "unknown";
  public static final String MAIN_MENU = "MainMenu";
  public static final String KEYBOARD_SHORTCUT = "keyboard shortcut";
  private static final String POPUP_PREFIX = "popup@";

  /** Popup places are the "...Popup" ones and those made by getActionGroupPopupPlace. */
  public static boolean isPopupPlace(String place) {
    return place.endsWith("Popup") || place.startsWith(POPUP_PREFIX);
  }

  public static String getActionGroupPopupPlace(String place) { return POPUP_PREFIX + place; }
}
