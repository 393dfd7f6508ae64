package com.jetbrains.rdclient.ui.bindableUi.demo

/** A child element of the demo tables: it has no children of its own. */
class DemoAnotherTestElement(name: String, index: Int) : DemoTestElement(name, index, "", false)
