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

fun JComponent.withSensibleMaxAndPreferredSizes(): JComponent {
    return MaximumAndPreferredSizeLimitedComponentWrapper(this)
}

fun JComponent.withOverriddenPreferredWidth(width: Int): JComponent {
    val wrapper = object : JPanel(GridLayout(1, 1)) {
        override fun getPreferredSize(): Dimension {
            // Only the width is replaced; the height still follows the wrapped component.
            val size = super.getPreferredSize()
            return Dimension(width, size.height)
        }
    }
    wrapper.add(this)
    return wrapper
}

// Tries to provide a width that will grow up to the parent's width when the parent window is resized,
// but will not be larger than it.
// A tooltip may overflow out of its parent window unless the panel
// has opaque background. This flag can be configured with the opaque parameter.
fun JComponent.fillWidthButDoNotOverflow(opaque: Boolean = true): JComponent {
    val wrapper = object : JPanel(GridLayout(1, 1, 0, 0)) {
        override fun resize(width: Int, height: Int) {
            super.resize(width, height)
            // Caps the inner component at the wrapper's new width, leaving its height effectively
            // unbounded.
            this@fillWidthButDoNotOverflow.maximumSize = Dimension(width, 9999999)
        }

        override fun getPreferredSize(): Dimension {
            val actualPreferredSize = super.getPreferredSize()
            // Using the minimum width means the wrapper asks for no more width than it needs, so
            // the parent decides how wide it grows.
            return Dimension(minimumSize.width, actualPreferredSize.height)
        }

        override fun getMaximumSize(): Dimension {
            val actualMaxSize = super.getMaximumSize()
            val actualPreferredSize = super.getPreferredSize()

            // Height never exceeds preferred, so the wrapper does not stretch vertically.
            return Dimension(actualMaxSize.width, minOf(actualPreferredSize.height, actualMaxSize.height))
        }
    }
    wrapper.add(this.withSensibleMaxAndPreferredSizes().apply {
        isOpaque = opaque
    })

    return wrapper
}
