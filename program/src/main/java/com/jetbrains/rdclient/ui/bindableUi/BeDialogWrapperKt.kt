@file:JvmName("BeDialogWrapperKt")

package com.jetbrains.rdclient.ui.bindableUi

fun String.dotnetUIStringToIdea(): String
{
  // Removes every & and _, so "_Save &As" becomes "Save As".
  return this.replace("&", "").replace("_", "")
}
