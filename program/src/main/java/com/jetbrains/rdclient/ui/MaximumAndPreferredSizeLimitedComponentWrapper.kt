package com.jetbrains.rdclient.ui

import java.awt.Dimension
import java.awt.GridLayout
import javax.swing.JComponent
import javax.swing.JPanel

class MaximumAndPreferredSizeLimitedComponentWrapper(val target: JComponent) : JPanel(GridLayout(1, 1, 0, 0)) {
    init {
        add(target)
    }

    override fun getPreferredSize(): Dimension {
        val prefSize = target.preferredSize
        val maxSize = target.maximumSize
        // The extra width goes on after capping, e.g. preferred 200 and maximum 150 give a width
        // of 160.
        val extraWidth = 10
        return Dimension(minOf(prefSize.width, maxSize.width) + extraWidth, minOf(prefSize.height, maxSize.height))
    }

    /**
     * Equal to preferred, so layouts never stretch the wrapper.
     */
    override fun getMaximumSize() = preferredSize
}
