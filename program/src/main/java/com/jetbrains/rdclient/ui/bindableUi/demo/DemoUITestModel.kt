/*
 * Holds sample state for the demo UI: reactive properties for single values, fixed lists of sample
 * elements, and a ViewableList built from the single-selection list so that changes can be
 * observed.
 */
package com.jetbrains.rdclient.ui.bindableUi.demo

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList

class DemoUITestModel(lifetime: Lifetime) {
    /**
     * Starts as null, so no element is selected at first.
     */
    val SingleSelectionTableElement = Property<DemoTestElement?>(null)
    val EnumProperty = Property(DemoEnum.ONE)
    val IntProperty = Property(0)
    val boolQProperty = Property(false)
    val boolProperty = Property(false)
    val stringProperty = Property("")

    /**
     * Read by the labels tab to show text wrapping.
     */
    val longText = "long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long long"
    val SingleSelectionTableElements = mutableListOf(
        DemoTestElement("first", 0),
        DemoTestElement("second", 1),
        DemoTestElement("third", 2)
    )
    val ViewableSingleSelectionTableElements = ViewableList(SingleSelectionTableElements)
    /**
     * Same names and indexes as the single-selection list, but each entry also has a path.
     */
    val MultiSelectionTableElements = mutableListOf(
        DemoTestElement("first", 0, "Global"),
        DemoTestElement("second", 1, "C:\\work\\dotnet-products4\\Rider\\ultimate\\platform\\rdclient\\src\\com\\jetbrains\\rdclient\\ui"),
        DemoTestElement("third", 2, "Somewhere else")
    )
    /**
     * Starts empty; nothing shown here adds to it.
     */
    val TreeTableElements = mutableListOf<DemoTestElement>()
}
