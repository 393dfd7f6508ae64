// Stand-in for the IDE host's keymap: the default keymap's mouse shortcuts of the navigation
// actions (Ctrl-click: declaration, Ctrl+Shift: type declaration, Ctrl+Alt: implementation).
package com.intellij.openapi.keymap

import java.awt.event.InputEvent

class MouseShortcut(val modifiers: Int)

class Keymap {
  private val mouseShortcuts = HashMap<String, MutableList<MouseShortcut>>()

  fun getMouseShortcuts(actionId: String): List<MouseShortcut> = mouseShortcuts[actionId].orEmpty()
  fun addShortcut(actionId: String, shortcut: MouseShortcut) { mouseShortcuts.getOrPut(actionId) { ArrayList() }.add(shortcut) }
}

class KeymapManager {
  val activeKeymap = Keymap().apply {
    addShortcut("GotoDeclaration", MouseShortcut(InputEvent.CTRL_MASK))
    addShortcut("GotoTypeDeclaration", MouseShortcut(InputEvent.CTRL_MASK or InputEvent.SHIFT_MASK))
    addShortcut("GotoImplementation", MouseShortcut(InputEvent.CTRL_MASK or InputEvent.ALT_MASK))
  }

  companion object {
    private val instance = KeymapManager()
    @JvmStatic fun getInstance() = instance
  }
}

object KeymapUtil {
  private const val KEYS = InputEvent.SHIFT_MASK or InputEvent.CTRL_MASK or InputEvent.META_MASK or InputEvent.ALT_MASK

  /** True when [modifiers] (old-style masks; buttons aside) are those of a mouse shortcut of the action. */
  @JvmStatic fun matchActionMouseShortcutsModifiers(keymap: Keymap, modifiers: Int, actionId: String): Boolean =
    keymap.getMouseShortcuts(actionId).any { it.modifiers == modifiers and KEYS }
}
