/*
 * Marker interface with no members that ViewRegistry.getView requires of its argument.
 */
package com.jetbrains.rdclient.ui.bindableUi

interface ViewModel
