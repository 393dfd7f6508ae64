// Stand-in for the protocol's base of view models (the controls a view registry binds).
package com.jetbrains.ide.model.popups

abstract class ProtoViewModel
