@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package example

import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.project.Project
import com.intellij.ui.JBColor
import com.intellij.ui.SimpleColoredComponent
import com.intellij.ui.SimpleTextAttributes
import com.intellij.util.ui.StatusText
import com.intellij.util.ui.UIUtil
import com.jetbrains.ide.model.uiautomation.BeEmptyText
import com.jetbrains.ide.model.uiautomation.BeUserAction
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rdclient.ui.NotificationLinkHandler
import com.jetbrains.rdclient.ui.bindableUi.views.LiveActionGroup
import com.jetbrains.rdclient.ui.withSensibleMaxAndPreferredSizes
import com.jetbrains.rdclient.util.idea.ui.append
import com.jetbrains.rdclient.util.idea.ui.bindToBeEmptyText
import com.jetbrains.rdclient.util.idea.ui.toColor
import com.jetbrains.rider.model.*
import org.junit.Test
import java.awt.Color
import java.awt.Component
import java.awt.Container
import java.awt.Dimension
import java.awt.Window
import javax.swing.AbstractButton
import javax.swing.JColorChooser
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.event.HyperlinkEvent
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

/** Every component under [root] of type [T], depth first. */
fun tree(root: Component): List<Component> = listOf(root) + (root as? Container)?.components.orEmpty().flatMap(::tree)
inline fun <reified T : Component> all(root: Component): List<T> = tree(root).filterIsInstance<T>()

fun button(root: Component, text: String) = all<AbstractButton>(root).first { it.text == text }

class BackendUiTest : StartTestBase() {
  private fun shownDialog(title: String): JDialog {
    waitUntil { Window.getWindows().any { it is JDialog && it.isShowing && it.title == title } }
    return onEdt { Window.getWindows().filterIsInstance<JDialog>().first { it.isShowing && it.title == title } }
  }

  @Test
  fun colourChooserSessionsReportPickedAndClosedColours() {
    val sessions = backend.solutionModel.solutions.values.last().colorChooserModel.colorChooserSessions
    val events = ArrayList<String>()
    fun session(caption: String) = ColorChooserSession(ColorChooserParam(caption, RgbaColor(255, 0, 0, 255), true, false)).also { s ->
      s.colorChanged.advise(Lifetime.Eternal) { events += "changed $it" }
      s.closed.advise(Lifetime.Eternal) { events += "closed $it" }
    }
    backend.send { sessions[1] = session("Pick") }
    val pick = shownDialog("Pick")
    onEdt {
      val chooser = all<JColorChooser>(pick).single()
      assertEquals(Color.red, chooser.color)
      chooser.color = Color.green
      button(pick, "OK").doClick()
    }
    backend.send { sessions[2] = session("Other") }
    onEdt { button(shownDialog("Other"), "Cancel").doClick() }
    waitUntil { events.size == 3 }
    val green = RgbaColor(0, 255, 0, 255)
    assertEquals(listOf("changed $green", "closed $green", "closed null"), events)
  }

  @Test
  fun themeColoursAndRichText() = onEdt {
    assertEquals(UIUtil.getLabelForeground(), ThemeColorId(ColorId.LabelForeground).toColor())
    assertEquals(40, RgbaColor(1, 2, 3, 40).toColor().alpha)
    assertTrue(DualColor(RgbaColor(0, 0, 0, 255), RgbaColor(255, 255, 255, 255)).toColor() is JBColor)

    val component = SimpleColoredComponent()
    val black = RgbColor(0, 0, 0)
    component.append(RichTextModel(listOf(RichStringModel("a", FontStyle.Bold, EffectStyle.StraightUnderline),
      RichStringModel("b", foregroundColor = black, backgroundColor = black))), null)
    assertEquals(SimpleTextAttributes.STYLE_BOLD or SimpleTextAttributes.STYLE_UNDERLINE, component.fragments[0].attributes.style)
    assertNotEquals(Color.black, component.fragments[1].attributes.fgColor)

    val clicks = ArrayList<Unit>()
    val action = BeUserAction().apply { click.advise(Lifetime.Eternal) { clicks += it } }
    val text = StatusText()
    text.bindToBeEmptyText(Lifetime.Eternal, Property(BeEmptyText(
      RichTextModel(listOf(RichStringModel("Nothing. "), RichStringModel("Add", FontStyle.Underline))), listOf(action))))
    assertEquals("Nothing. Add", text.text)
    text.fragments.forEach { it.click() }
    assertEquals(1, clicks.size)
  }

  @Test
  fun smallerApi() = onEdt {
    val handler = object : NotificationLinkHandler {
      override fun handleNotificationLink(project: Project, action: String, event: HyperlinkEvent) = true
    }
    Extensions.getRootArea().getExtensionPoint<NotificationLinkHandler>(NotificationLinkHandler.EP_NAME.name).registerExtension(handler)
    assertTrue(handler in NotificationLinkHandler.EP_NAME.extensions)

    val panel = JPanel().apply { preferredSize = Dimension(200, 20); maximumSize = Dimension(150, 20) }
    assertEquals(160, panel.withSensibleMaxAndPreferredSizes().preferredSize.width)

    val group = LiveActionGroup()
    val lifetime = LifetimeDefinition()
    group.addSeparator(lifetime)
    assertEquals(1, group.getChildren(null).size)
    lifetime.terminate()
    assertEquals(0, group.getChildren(null).size)
  }
}
