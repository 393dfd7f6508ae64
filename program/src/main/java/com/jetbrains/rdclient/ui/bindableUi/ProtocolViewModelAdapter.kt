/*
 * Lets a protocol view model pass as a ViewModel, which ViewRegistry unwraps.
 */
package com.jetbrains.rdclient.ui.bindableUi

import com.jetbrains.ide.model.popups.ProtoViewModel

class ProtocolViewModelAdapter<out T : ProtoViewModel>(val vm : T) : ViewModel
