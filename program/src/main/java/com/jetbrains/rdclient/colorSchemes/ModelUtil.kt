/*
 * Maps the protocol's settings-page priority enum onto the IDE's DisplayPriority, each constant to
 * the one of the same name.
 */
package com.jetbrains.rdclient.colorSchemes

import com.intellij.psi.codeStyle.DisplayPriority
import com.jetbrains.ide.model.highlighterRegistration.SettingsPageDisplayPriority

fun SettingsPageDisplayPriority.toDisplayPriority(): DisplayPriority =
  when (this) {
    SettingsPageDisplayPriority.GENERAL_SETTINGS -> DisplayPriority.GENERAL_SETTINGS
    SettingsPageDisplayPriority.FONT_SETTINGS -> DisplayPriority.FONT_SETTINGS
    SettingsPageDisplayPriority.COMMON_SETTINGS -> DisplayPriority.COMMON_SETTINGS
    SettingsPageDisplayPriority.CODE_SETTINGS -> DisplayPriority.CODE_SETTINGS
    SettingsPageDisplayPriority.KEY_LANGUAGE_SETTINGS -> DisplayPriority.KEY_LANGUAGE_SETTINGS
    SettingsPageDisplayPriority.LANGUAGE_SETTINGS -> DisplayPriority.LANGUAGE_SETTINGS
    SettingsPageDisplayPriority.OTHER_SETTINGS -> DisplayPriority.OTHER_SETTINGS
  }
