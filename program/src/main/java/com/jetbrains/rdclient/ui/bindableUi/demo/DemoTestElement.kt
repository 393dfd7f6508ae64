/*
 * Holds a named, indexed demo element with an optional path; unless initChildren is false, it
 * starts with three fixed child elements.
 */
package com.jetbrains.rdclient.ui.bindableUi.demo

open class DemoTestElement(val name: String, val index: Int, val path: String = "", initChildren: Boolean = true) {
    val children: List<DemoAnotherTestElement> = if (initChildren) {
        mutableListOf(
        DemoAnotherTestElement("first child", 0),
        DemoAnotherTestElement("second child", 1),
        DemoAnotherTestElement("third child", 2)
    ) } else {
        mutableListOf()
    }
}
