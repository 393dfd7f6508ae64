package com.jetbrains.rdclient.editorActions

/**
 * Which neighbour an insertion sticks to: LeftSide keeps the char after it in the replaced range,
 * RightSide the char before it; NotSpecified replaces the range alone.
 */
enum class TextModificationSide {
  LeftSide,
  RightSide,
  NotSpecified
}
