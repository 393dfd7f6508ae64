/*
 * Checks frontend features that turn backend protocol models into IDE objects and back. These
 * include file types and language extensions, language mapping, console filters, build events,
 * debugger actions and values, colour settings, icons, trace logging, retype diffs, markup dump
 * actions and a thread dumper point. Highlighter tests first call register, which publishes a text
 * attributes key and highlighter properties to the backend model and waits for them to arrive.
 * Actions are run by id with perform, using a DataContext from context that answers only the data
 * ids it was given. As in other tests, backend changes go through backend.send and are awaited
 * before they are asserted.
 */
package example

import com.intellij.build.BuildViewManager
import com.intellij.build.events.impl.FileMessageEventImpl
import com.intellij.diff.DiffManager
import com.intellij.execution.filters.FilterMixin
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.internal.retype.RetypeSession
import com.intellij.lang.Language
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.colors.CodeInsightColors
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.impl.DocumentImpl
import com.intellij.openapi.editor.markup.TextAttributes
import com.intellij.openapi.extensions.ExtensionPoint
import com.intellij.openapi.extensions.Extensions
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XValueNode
import com.intellij.xdebugger.frame.presentation.XValuePresentation
import com.jetbrains.ide.model.codeWithMe.DebuggerActionModel
import com.jetbrains.ide.model.codeWithMe.DebuggerSessionModelBase
import com.jetbrains.ide.model.codeWithMe.SourcePositionBase
import com.jetbrains.ide.model.codeWithMe.ValuePresentationPart
import com.jetbrains.ide.model.codeWithMe.ValuePresentationPartKind
import com.jetbrains.ide.model.codeWithMe.ValuePropertiesModelBase
import com.jetbrains.ide.model.highlighterRegistration.HighlighterKind
import com.jetbrains.ide.model.highlighterRegistration.HighlighterProperties
import com.jetbrains.ide.model.highlighterRegistration.IdeaHighlightInfoType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributesKey
import com.jetbrains.rd.framework.set
import com.jetbrains.rd.platform.internal.DumpAction
import com.jetbrains.rd.platform.internal.RdInternalShowTextDiffManager
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.daemon.HighlighterRegistrationHost
import com.jetbrains.rdclient.debugger.BaseDebugProcessOverProtocol
import com.jetbrains.rdclient.debugger.computePresentation
import com.jetbrains.rdclient.debugger.fromModel
import com.jetbrains.rdclient.diagnostics.BackendThreadDumper
import com.jetbrains.rdclient.document.getTextControlId
import com.jetbrains.rdclient.filters.FrontendHeavyFilter
import com.jetbrains.rdclient.lang.ProtocolLanguageAssociationBean
import com.jetbrains.rdclient.lang.ProtocolLanguageManager
import com.jetbrains.rdclient.services.IdeBackend
import com.jetbrains.rider.model.*
import com.intellij.idea.IdeHost
import com.intellij.notification.Notifications
import com.intellij.openapi.editor.colors.TextAttributesKey
import com.intellij.openapi.options.colors.ColorSettingsPage
import com.intellij.psi.codeStyle.DisplayPriority
import com.intellij.psi.codeStyle.DisplayPrioritySortable
import com.jetbrains.ide.model.highlighterRegistration.AttributesDescriptorModel
import com.jetbrains.ide.model.highlighterRegistration.IdeaEffectType
import com.jetbrains.ide.model.highlighterRegistration.IdeaTextAttributes
import com.jetbrains.ide.model.highlighterRegistration.SettingsPageDisplayPriority
import com.jetbrains.ide.model.highlighterRegistration.SettingsPageModel
import com.jetbrains.rdclient.diagnostics.LogTraceScenariosAction
import com.jetbrains.rdclient.diagnostics.LogTraceScenariosDialog
import com.jetbrains.rdclient.diagnostics.LogTraceScenariosRegistry
import com.jetbrains.rdclient.diagnostics.StructuredLogFilter
import java.awt.Color
import javax.swing.event.HyperlinkEvent
import org.apache.log4j.Level
import org.apache.log4j.spi.Filter
import com.intellij.ui.JBColor
import com.intellij.ui.LayeredIcon
import com.intellij.ui.RowIcon
import com.intellij.util.ui.ColorIcon
import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rdclient.icons.FrontendIconHost
import com.jetbrains.rdclient.icons.ProtocolLazyIcon
import com.jetbrains.rdclient.icons.RotatedIconWrapper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import org.apache.log4j.spi.LoggingEvent
import com.intellij.codeInsight.completion.CompletionContributorEP
import com.intellij.lang.LanguageExtensionPoint
import com.intellij.openapi.fileTypes.ExtensionFileNameMatcher
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.fileTypes.PlainTextFileType
import com.intellij.openapi.fileTypes.impl.FileTypeManagerImpl
import com.intellij.psi.PsiDocumentManager
import com.jetbrains.rdclient.completion.ProtocolCompletionContributor
import com.jetbrains.rdclient.fileStructure.ProtocolPsiStructureViewFactory
import com.jetbrains.rdclient.idea.IdeaBackendFileType
import com.jetbrains.rdclient.idea.IdeaBackendParserDefinition
import com.jetbrains.rdclient.idea.IdeaBackendPsiFile
import com.jetbrains.rdclient.idea.registerIdeaBackendExtensions
import com.jetbrains.rdclient.parameterInfo.FrontendParameterInfoHandler
import com.jetbrains.rdclient.quickDoc.FrontendDocumentationProvider
import org.junit.Test
import javax.swing.Icon
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class LanguagesAndToolsTest : StartTestBase() {
  /**
   * The key's second argument names WARNINGS_ATTRIBUTES as its fallback, so highlighters using it
   * follow the warning look unless overridden.
   */
  private val key = IdeaTextAttributesKey("TEST_LINK", CodeInsightColors.WARNINGS_ATTRIBUTES.externalName)

  private fun register(vararg ids: Pair<String, HighlighterKind>) {
    // Resets the warning attributes in the global scheme to empty ones first, so that the fallback
    // starts from a known state.
    EditorColorsManager.getInstance().globalScheme.setAttributes(CodeInsightColors.WARNINGS_ATTRIBUTES, TextAttributes())
    backend.send {
      backend.highlighterRegistrationHostModel.textAttributesKeys.set(listOf(key))
      // Each id gets a highlighter of the given kind with the shared key and the tag "tag_$id";
      // the dump actions in L10 print these tags.
      backend.highlighterRegistrationHostModel.highlighters.set(ids.map { (id, kind) ->
        HighlighterProperties(id, kind, key, IdeaHighlightInfoType("WARNING", key), "tag_$id", false, false, false, false, false, false)
      })
    }
    waitForBackend()
  }

  /**
   * Any data id not passed in resolves to null, which is how L10 runs the actions without an
   * editor.
   */
  private fun context(vararg data: Pair<String, Any>) = DataContext { data.toMap()[it] }

  /**
   * The !! fails the test if no action is registered under the id; the event uses a fresh
   * Presentation and the place "test".
   */
  private fun perform(actionId: String, context: DataContext) =
    onEdt { ActionManager.getInstance().getAction(actionId)!!.actionPerformed(AnActionEvent(context, Presentation(), "test")) }

  @Test
  fun `L1 the start gives file types the IDE doesn't know to the backend language, with its extensions`() {
    val dir = java.nio.file.Files.createTempDirectory("project").toFile()
    java.io.File(dir, "sub").mkdir()
    listOf("a.txt", "x.xyz", "sub/y.abc").forEach { java.io.File(dir, it).writeText("text of $it") }
    // Restarts the IDE on a fresh temp project with x.xyz open, so editorA afterwards shows x.xyz.
    IdeHost.exit()
    started = start(dir, listOf(java.io.File("x.xyz")))
    fun types() = listOf("a.txt", "x.xyz", "y.abc").map { FileTypeManager.getInstance().getFileTypeByFileName(it) }
    // txt already has an IDE type and stays plain text, while the unknown xyz and abc (the latter
    // only in a subfolder) go to IdeaBackendFileType.
    assertEquals(listOf(PlainTextFileType.INSTANCE, IdeaBackendFileType, IdeaBackendFileType), types())
    val leaf = onEdt { (PsiDocumentManager.getInstance(project).getPsiFile(editorA.document) as IdeaBackendPsiFile).node.firstChildNode!! }
    // The backend PSI file of x.xyz holds its whole text as one plain-text leaf.
    assertEquals(IdeaBackendParserDefinition.IDEA_BACKEND_PLAIN_TEXT to "text of x.xyz", leaf.elementType to leaf.text)

    // Collects the IDEA_BACKEND instances on four extension points, from both
    // CompletionContributorEP and LanguageExtensionPoint beans, as classes in point order.
    fun extensions() = listOf("completion.contributor", "lang.documentationProvider", "codeInsight.parameterInfo", "lang.psiStructureViewFactory")
      .flatMap { Extensions.getRootArea().getExtensionPoint<Any>("com.intellij.$it").extensionList }
      .mapNotNull { (it as? CompletionContributorEP)?.takeIf { it.language == "IDEA_BACKEND" }?.instance ?: (it as? LanguageExtensionPoint)?.takeIf { it.language == "IDEA_BACKEND" }?.instance }
      .map { it.javaClass }
    val four = listOf(ProtocolCompletionContributor::class.java, FrontendDocumentationProvider::class.java, FrontendParameterInfoHandler::class.java, ProtocolPsiStructureViewFactory::class.java)
    assertEquals(four, extensions())
    // Registering again adds no duplicate extensions; the leading dot in ".abc" is accepted, and
    // txt is not taken while it has a type.
    onEdt { registerIdeaBackendExtensions(listOf("xyz", ".abc", "txt")) }
    assertEquals(four, extensions())
    assertEquals(PlainTextFileType.INSTANCE, types()[0])
    // With force = true even txt is moved to the backend type.
    onEdt { registerIdeaBackendExtensions(listOf("txt"), force = true) }
    assertEquals(listOf(IdeaBackendFileType, IdeaBackendFileType, IdeaBackendFileType), types())
    // An extension of a type that has no language keeps its type, and the others are still taken.
    val binary = object : FileType {
      override fun getName() = "BINARY"
      override fun getDescription() = "Binary"
      override fun getDefaultExtension() = "bin"
      override fun getIcon(): Icon? = null
    }
    (FileTypeManager.getInstance() as FileTypeManagerImpl).associate(binary, ExtensionFileNameMatcher("bin"), false)
    onEdt { registerIdeaBackendExtensions(listOf("bin", "new")) }
    assertEquals(listOf(binary, IdeaBackendFileType), listOf("q.bin", "q.new").map { FileTypeManager.getInstance().getFileTypeByFileName(it) })
  }

  @Test
  fun `L2 languages map both ways, by association or by id`() {
    // collectErrors starts recording logged errors; the final assertion reads them back.
    val errors = collectErrors()
    val name = "com.intellij.rdclient.languageAssociation"
    // Five associations: CSHARP has two frontend languages, two backend ids both claim VisualBasic
    // as default, and one entry has no backend language.
    val declared = listOf(mapOf("backendLanguage" to "CSHARP", "frontendLanguage" to "C#"),
                          mapOf("backendLanguage" to "CSHARP", "frontendLanguage" to "CS2"),
                          mapOf("backendLanguage" to "VB", "frontendLanguage" to "VisualBasic", "default" to "true"),
                          mapOf("backendLanguage" to "VB2", "frontendLanguage" to "VisualBasic", "default" to "true"),
                          mapOf("frontendLanguage" to "NoBackend"))
    // Builds real beans from the maps through an extension point, then registers each one on the
    // root area where the manager looks them up.
    val beans = ExtensionPoint<ProtocolLanguageAssociationBean>(name, ApplicationManager.getApplication(), null,
      declared.map { PluginDescriptor.Extension(name, it) }, ProtocolLanguageAssociationBean::class.java.name).extensionList
    beans.forEach { Extensions.getRootArea().getExtensionPoint<ProtocolLanguageAssociationBean>(name).registerExtension(it) }
    // The Language objects are made after registration; the manager resolves them by id when
    // asked.
    val csharp = object : Language("C#") {}
    val visualBasic = object : Language("VisualBasic") {}
    val manager = ProtocolLanguageManager.instance!!

    // CSHARP goes to C#, the first entry declared for it, while CS2 still maps back to CSHARP.
    assertSame(csharp, manager.toIdeaLanguage(RdLanguage("CSHARP")))
    assertEquals(RdLanguage("CSHARP"), manager.toRdLanguage(object : Language("CS2") {}))
    // Of the two default entries for VisualBasic, VB2, the later one, wins when mapping from the
    // frontend, yet VB still resolves to VisualBasic.
    assertEquals(RdLanguage("VB2"), manager.toRdLanguage(visualBasic))
    assertSame(visualBasic, manager.toIdeaLanguage(RdLanguage("VB")))
    val fsharp = object : Language("FSharp") {}
    // FSharp has no association, so the id fallback applies: FSHARP finds the language FSharp, and
    // FSharp maps back to FSHARP.
    assertSame(fsharp, manager.toIdeaLanguage(RdLanguage("FSHARP")))
    assertEquals(RdLanguage("FSHARP"), manager.toRdLanguage(fsharp))
    // The declarations cause exactly one logged error, and it comes from the manager's own logger.
    assertEquals(listOf("#" + ProtocolLanguageManager::class.java.name), errors().map { it.loggerName })
  }

  @Test
  fun `L3 console fragments go to the backend in frames and links come back`() {
    register("link" to HighlighterKind.HIGHLIGHTER)
    val kind = FilterKind("console")
    val provider = FilterProviderModel()
    val frames = mutableListOf<String>()
    provider.applyFilter.scheduler = backend.protocol.scheduler
    // The fake backend handler records each frame's text and returns a link of highlighter id
    // "link" for every "LINK" match, with offsets relative to the frame.
    provider.applyFilter.set { context: ApplyFilterContext ->
      frames += context.text
      Regex("LINK").findAll(context.text).map { FilterHyperlinkModel(true, 1, "link", it.range.first, it.range.last + 1) }.toList()
    }
    val navigations = mutableListOf<FilterNavigationContext>()
    provider.navigate.advise(Lifetime.Eternal) { navigations += it }
    val filter = object : FrontendHeavyFilter(project, kind) { override val filterProvider = provider }
    val text = (0 until 250).joinToString("\n") { if (it in listOf(3, 97, 200)) "at LINK $it" else "line $it" }
    val fragment = DocumentImpl(text)
    val highlights = mutableListOf<FilterMixin.AdditionalHighlight>()
    // Unit-test mode is turned off before the filter runs, and the test then waits for all three
    // highlight batches.
    ApplicationManager.getApplication().isUnitTestMode = false
    onEdt { filter.applyHeavyFilter(fragment, 1000, 0) { highlights += it } }
    waitUntil { highlights.size == 3 }

    assertEquals(listOf(0, 95, 190), frames.map { text.substring(0, text.indexOf(it)).count { c -> c == '\n' } })
    assertTrue(frames.last().endsWith("line 249"))
    val items = highlights.flatMap { it.resultItems }
    // The fragment was passed at offset 1000, so each link's start is its index in the text plus
    // 1000, and its end adds the 4 characters of "LINK".
    val links = listOf(3, 97, 200).map { text.indexOf("LINK $it") + 1000 }
    assertEquals(links, items.map { it.highlightStartOffset })
    assertEquals(links.map { it + 4 }, items.map { it.highlightEndOffset })
    // The highlight attributes are the same object the highlighter registry holds for "link".
    assertSame(HighlighterRegistrationHost.getInstance().getTextAttributes("link"), items[0].highlightAttributes)
    items[1].hyperlinkInfo!!.navigate(project)
    val navigation = navigations.single()
    assertEquals((92..102).joinToString("\n") { fragment.text.lines()[it] }, navigation.text)
    assertEquals("LINK", navigation.text.substring(navigation.hyperlink.start, navigation.hyperlink.end))
  }

  @Test
  fun `L4 backend build events reach the build view`() {
    val model = ThinClientBuildModel.create(Lifetime.Eternal, backend.protocol)
    val position = FilePositionModel("/src/a.cs", 3, 7)
    val events = listOf(
      StartBuildEventModel("7", BuildDescriptorModel("b7", "Build", "/src", 1), "started"),
      MessageEventModel("7", "m", "b7", 2, "error CS1", MessageEventKind.Error, "Compiler", null, position),
      OutputBuildEventModel("7", "o", "b7", 3, "output", true),
      ProgressBuildEventModel("7", "p", "b7", 4, "compiling", 10, 5, "files"),
      FinishBuildEventModel("7", "b7", null, 5, "failed", BuildResultKindModel.Failure),
      BuildEventModel("7", "x", "b7", 6, "other"))
    val navigations = mutableListOf<FileNavigation>()
    model.navigate.advise(Lifetime.Eternal) { navigations += it }
    backend.send { events.forEach { model.buildEvent.fire(it) } }
    waitForBackend()

    val shown = project.getService(BuildViewManager::class.java).events
    assertEquals(List(6) { "7" }, shown.map { it.first })
    // The message event comes out as an anonymous subclass of FileMessageEventImpl, which is why
    // its simple name is empty; the plain BuildEventModel becomes UnknownBuildEvent.
    assertEquals(listOf("StartBuildEventImpl", "", "OutputBuildEventImpl", "ProgressBuildEventImpl", "FinishBuildEventImpl", "UnknownBuildEvent"),
                 shown.map { it.second.javaClass.simpleName })
    val message = shown[1].second as FileMessageEventImpl
    assertEquals("a.cs" to 3, message.filePosition.file.name to message.filePosition.startLine)
    // Navigating the message sends its original position back to the model with focus true.
    message.getNavigatable(project)!!.navigate(true)
    assertEquals(listOf(position to true), navigations.map { it.position to it.focus })
  }

  @Test
  fun `L5 debugger actions, value presentation and positions go over the protocol`() {
    val session = DebuggerSessionModelBase()
    val actions = mutableListOf<DebuggerActionModel>()
    session.debuggerAction.advise(Lifetime.Eternal) { actions += it }
    val process = object : BaseDebugProcessOverProtocol(object : XDebugSession {}, session) {}
    // Each of the five process calls fires one action model, in call order, named by class with
    // the "ActionModel" suffix removed.
    process.resume(); process.startPausing(); process.startStepOver(null); process.startStepInto(null); process.startStepOut(null)
    assertEquals(listOf("Resume", "Pause", "StepOver", "StepInto", "StepOut"), actions.map { it.javaClass.simpleName.removeSuffix("ActionModel") })

    val rendered = mutableListOf<String>()
    var type: String? = "unset"
    val node = object : XValueNode {
      override fun setPresentation(icon: Icon?, presentation: XValuePresentation, hasChildren: Boolean) {
        type = presentation.getType()
        presentation.renderValue(object : XValuePresentation.XValueTextRenderer {
          override fun renderValue(value: String) { rendered += "value:$value" }
          override fun renderStringValue(value: String, additionalSpecialCharsToHighlight: String?, maxLength: Int) { rendered += "string:$value" }
          override fun renderNumericValue(value: String) { rendered += "number:$value" }
          override fun renderKeywordValue(value: String) { rendered += "keyword:$value" }
          override fun renderComment(comment: String) { rendered += "comment:$comment" }
          override fun renderSpecialSymbol(symbol: String) { rendered += "symbol:$symbol" }
          // Error text is recorded by length only, because the presentation shortens it.
          override fun renderError(error: String) { rendered += "error:${error.length}" }
        })
      }
    }
    val parts = listOf(ValuePresentationPart(ValuePresentationPartKind.Keyword, "new"), ValuePresentationPart(ValuePresentationPartKind.Numerical, "42"),
                       ValuePresentationPart(ValuePresentationPartKind.String, "s"), ValuePresentationPart(ValuePresentationPartKind.Error, "e".repeat(2000)),
                       ValuePresentationPart(ValuePresentationPartKind.Comment, "late"))
    computePresentation(node, null, ValuePropertiesModelBase(parts, "Int", false))
    // Keyword, number and string parts render in order; the 2000-character error part arrives as
    // 994 characters, and the comment part after it produces no output.
    assertEquals(listOf("keyword:new", "number:42", "string:s", "error:994"), rendered)
    assertEquals("Int", type)
    // With hideType = true the presentation reports no type.
    computePresentation(node, null, ValuePropertiesModelBase(parts.take(1), "Int", false), hideType = true)
    assertNull(type)

    val url = FileDocumentManager.getInstance().getFile(editorA.document)!!.url
    assertEquals(2 to 14, SourcePositionBase(url, 14, 0).fromModel()!!.let { it.line to it.offset })
    assertEquals(3 to 21, SourcePositionBase(url, 0, 3).fromModel()!!.let { it.line to it.offset })
  }

  @Test
  fun `L6 backend colour pages and attributes reach the settings and the scheme`() {
    val keyword = IdeaTextAttributesKey("TEST_KEYWORD", null)
    // TEST_INHERITED falls back to TEST_KEYWORD, and the scheme first gives it empty attributes of
    // its own.
    val inherited = TextAttributesKey.createTextAttributesKey("TEST_INHERITED", TextAttributesKey.find("TEST_KEYWORD"))
    val scheme = EditorColorsManager.getInstance().globalScheme
    scheme.setAttributes(inherited, TextAttributes())
    val model = backend.highlighterRegistrationHostModel
    backend.send {
      model.settingsPages.set(listOf(SettingsPageModel("Test Language", SettingsPageDisplayPriority.LANGUAGE_SETTINGS, "<kw>if</kw>",
        listOf(AttributesDescriptorModel("Keyword", keyword)), mapOf("kw" to keyword), emptyMap())))
      // TEST_KEYWORD gets colour (1, 2, 3), font type 1 and a boxed effect. Sending null for
      // TEST_INHERITED makes it follow its fallback, so its attributes then equal TEST_KEYWORD's.
      model.schemeAttributes.set(mapOf("TEST_KEYWORD" to IdeaTextAttributes(RgbColor(1, 2, 3), null, null, IdeaEffectType.BOXED, 1, null),
                                       "TEST_INHERITED" to null))
    }
    waitForBackend()
    // The backend page is registered as a colour settings page, with its priority, demo text, tag
    // map and descriptors all taken from the model.
    val page = ColorSettingsPage.EP_NAME.extensionList.first { it.getDisplayName() == "Test Language" }
    assertEquals(DisplayPriority.LANGUAGE_SETTINGS, (page as DisplayPrioritySortable).getPriority())
    assertEquals("<kw>if</kw>" to "TEST_KEYWORD", page.getDemoText() to page.getAdditionalHighlightingTagToDescriptorMap()!!["kw"]!!.externalName)
    assertEquals(listOf("Keyword"), page.getAttributeDescriptors().map { it.displayName })
    val own = scheme.getAttributes(TextAttributesKey.find("TEST_KEYWORD"))!!
    assertEquals(Color(1, 2, 3) to 1, own.foregroundColor to own.fontType)
    assertEquals(own, scheme.getAttributes(inherited))
  }

  @Test
  fun `L7 icon models become row, rotated, image and lazy icons`() {
    // Encodes a 4x4 PNG filled with one colour; red is used for the light source and blue for the
    // dark one.
    fun png(color: Color) = ByteArrayOutputStream().also { out ->
      ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB).apply { createGraphics().apply { this.color = color; fillRect(0, 0, 4, 4) } }, "png", out)
    }.toByteArray()
    // Paints an icon onto a transparent 16x16 image and returns pixel (1, 1), which is 0 when
    // nothing was drawn.
    fun paint(icon: Icon) = onEdt { BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB).also { icon.paintIcon(null, it.createGraphics(), 0, 0) }.getRGB(1, 1) }
    val host = FrontendIconHost.getInstance(project)
    val image = CachedImageIconModel("icons/run.png", listOf(IconSource("icons/run.png", png(Color.RED)), IconSource("icons/run_dark.png", png(Color.BLUE))))
    // Two 4-pixel icons side by side give a row icon 8 pixels wide.
    assertEquals(8, (host.toIdeaIcon(RowIconModel(listOf(image, image))) as RowIcon).iconWidth)
    assertTrue(host.toIdeaIcon(RotatedIconModel(image)) is RotatedIconWrapper.RotatedIcon)
    assertEquals(Color.RED.rgb, paint(host.toIdeaIcon(image)))
    // The dark theme switches the image to its dark source; the theme is switched back afterwards.
    JBColor.setDark(true)
    assertEquals(Color.BLUE.rgb, paint(host.toIdeaIcon(image)))
    JBColor.setDark(false)

    val requests = mutableListOf<Int>()
    // The fake backend call records the requested icon id and always answers with the image model.
    val call = RdCall<Int, IconModel>(backend.protocol.scheduler).apply { set { p: Int -> requests += p; image } }
    var stamp = 0L
    val lazy = ProtocolLazyIcon(host, null, 7, call) { stamp }
    // A lazy icon draws nothing until the backend reply arrives. The second paint sends no new
    // request, and after the reply the icon paints red.
    assertEquals(0, paint(lazy))
    paint(lazy)
    waitForBackend()
    assertEquals(Color.RED.rgb, paint(lazy))
    val stale = ProtocolLazyIcon(host, null, 8, call) { stamp }
    // The stamp changes after the request for 8 goes out, so the reply counts as stale and the
    // icon keeps painting nothing, even though both ids were requested.
    onEdt { paint(stale); stamp = 1 }
    waitForBackend()
    assertEquals(listOf(7, 8), requests)
    assertEquals(0, paint(stale))

    // While the mark action is on, converted icons come back as layered icons whose first layer is
    // green; running it again leaves the icon already made unchanged.
    perform("MarkBackendFeaturesAction", context())
    val marked = host.toIdeaIcon(image) as LayeredIcon
    perform("MarkBackendFeaturesAction", context())
    assertEquals(JBColor.GREEN, (marked.allLayers[0] as ColorIcon).color)
  }

  @Test
  fun `L8 trace scenarios reach the backend and the loggers`() {
    IdeHost.dispatchPendingEvents()
    val registry = LogTraceScenariosRegistry.getInstance()
    val daemonLogger = org.apache.log4j.Logger.getLogger("#com.jetbrains.rdclient.daemon")
    val before = daemonLogger.effectiveLevel
    // Saving the Documents and Daemon scenarios sends their logger categories, sorted, to the
    // backend and sets the daemon logger to TRACE.
    onEdt { registry.save(listOf("Documents", "Daemon")) }
    assertEquals(listOf("#com.jetbrains.rdclient.daemon", "#com.jetbrains.rdclient.document"), backend.loggerModel.traceCategories.valueOrNull)
    assertEquals(Level.TRACE, daemonLogger.level)
    // Saving an empty list brings the logger back to the level it had before.
    onEdt { registry.save(emptyList()) }
    assertEquals(before, daemonLogger.level)

    val dialog = onEdt { LogTraceScenariosDialog(project) }
    // The dialog lists scenarios in sorted order by name.
    assertEquals(dialog.scenarios.keys.sorted(), dialog.scenarios.keys.toList())
    dialog.scenarios.getValue("Daemon").isSelected = true
    // The Advanced button opens the custom debug log dialog, which is closed again before OK saves
    // just Daemon.
    onEdt { button(dialog.window, "Advanced log settings").doClick() }
    shownDialog("Custom Debug Log Configuration").let { onEdt { it.dispose() } }
    onEdt { dialog.doOKAction() }
    assertEquals(listOf("Daemon"), registry.enabledScenarios().map { it.name })
    Notifications.Bus.notified.clear()
    onEdt { LogTraceScenariosAction() }
    IdeHost.dispatchPendingEvents()
    val balloon = Notifications.Bus.notified.single().first
    // Activating the balloon's "Disable" link clears every enabled scenario.
    onEdt { balloon.listener!!.hyperlinkUpdate(balloon, HyperlinkEvent(this, HyperlinkEvent.EventType.ACTIVATED, null, "Disable")) }
    assertEquals(emptyList(), registry.enabledScenarios())

    val filter = StructuredLogFilter()
    fun decide(message: Any) = filter.decide(LoggingEvent("c", daemonLogger, Level.INFO, message, null))
    // Only a string message carrying that zero-width sequence is neutral; a plain string and a
    // non-string message are denied.
    assertEquals(listOf(Filter.NEUTRAL, Filter.DENY, Filter.DENY), listOf(decide("x\u200B\u200C\u200B"), decide("x"), decide(42)))
  }

  @Test
  fun `L9 a retype shows a diff only when the backend text differs`() {
    // With the backend's compare task not yet overridden, a retype shows no diff.
    onEdt { RetypeSession(editorB).start() }
    assertTrue(DiffManager.getInstance().shown.isEmpty())
    val entity = backend.editors.documents.getValue(onEdt { editorB.getTextControlId()!! }.documentId)
    // The compare task now reports a different backend text, so the next retype shows a conflict
    // diff with backend text on the left and B's "other file\n" on the right.
    entity.compareAllTextTask.set { _: Unit -> "changed on the backend\n" }
    onEdt { RetypeSession(editorB).start() }
    val request = DiffManager.getInstance().shown.single().request
    assertEquals("Backend/frontend text conflict", request.title)
    assertEquals(listOf("changed on the backend\n", "other file\n"), listOf(request.content1.text, request.content2.text))
  }

  @Test
  fun `L10 dump actions compare backend and frontend markup`() {
    register("warning" to HighlighterKind.HIGHLIGHTER, "gutter" to HighlighterKind.GUTTER_MARK, "folding" to HighlighterKind.FOLDING,
             "inlay" to HighlighterKind.INLAY)
    val id = onEdt { editorA.getTextControlId()!! }
    // Waits until the text control has an RdMarkupModel and the document has its own markup, since
    // highlighters are added to both.
    waitUntil { backend.editors.documents.getValue(id.documentId).textControls[id]?.markup?.valueOrNull is RdMarkupModel && backend.documentMarkup(id.documentId) != null }
    val markup = backend.editors.documents.getValue(id.documentId).textControls.getValue(id).markup.valueOrNull as RdMarkupModel
    val version = backend.documentVersion(id.documentId)
    val icon = object : IconModel() {}
    backend.addHighlighters(backend.documentMarkup(id.documentId)!!, listOf(
      DefaultHighlighterModel(null, false, false, 5000, true, version, null, 1, "warning", 0, 4),
      GutterMarkHighlighterModel(icon, 1, "run", null, false, null, 0, false, version, null, 2, "gutter", 7, 11)))
    backend.addHighlighters(markup, listOf(
      FoldingHighlighterModel("{...}", false, 0, true, version, null, 3, "folding", 14, 20),
      InlayHighlighterModel(RichTextModel(listOf(RichStringModel("name:"))), true, 0, true, version, null, 4, "inlay", 22, 22)))
    waitForBackend()
    val editorContext = context(CommonDataKeys.PROJECT.name to project, CommonDataKeys.EDITOR.name to editorA)
    // Each diff action stores its two sides in lastDiff, which is read straight after the action
    // runs.
    val diffs = listOf("CompareBackendAndFrontendHighlighterTrees", "DumpFoldingAction", "DumpProtocolHintsAction").map {
      perform(it, editorContext)
      RdInternalShowTextDiffManager.lastDiff!!.contents.map { c -> c.text }
    }
    // The tree comparison shows the same tagged text on both sides, with the tags from register;
    // the hints diff is equal too, and the folding dump's right side holds the folded region.
    assertTrue(diffs[0][0].startsWith("<tag_warning>line</tag_warning> 1\n<tag_gutter>line</tag_gutter> 2\n<tag_folding text=\"{...}\">line 3</tag_folding>\nl<tag_inlay text=\"name:\"/>ine 4"), diffs[0][0])
    assertEquals(diffs[0][0], diffs[0][1])
    assertEquals(diffs[2][0], diffs[2][1])
    assertTrue("<folding text=\"{...}\">line 3</folding>" in diffs[1][1])
    // Each dump action stores its text in lastDump. The key dump tags by the fallback key
    // TEST_LINK, and the gutter dump tags only the gutter mark.
    listOf("DumpHighlighterTreeKeysAction" to "<TEST_LINK>line</TEST_LINK> 1\n<TEST_LINK>line</TEST_LINK> 2\nline 3",
           "DumpProtocolHighlightersAction" to "<tag_warning>line</tag_warning> 1\n<tag_gutter>line</tag_gutter> 2\nline 3",
           "DumpProtocolGutterMarksAction" to "line 1\n<tag_gutter>line</tag_gutter> 2\nline 3").forEach { (action, dump) ->
      perform(action, editorContext)
      assertTrue(DumpAction.lastDump!!.startsWith(dump), DumpAction.lastDump)
    }

    DumpAction.lastDump = null
    RdInternalShowTextDiffManager.lastDiff = null
    // Without an editor in the context, none of the six actions produces a dump or a diff.
    listOf("CompareBackendAndFrontendHighlighterTrees", "DumpFoldingAction", "DumpProtocolHintsAction", "DumpHighlighterTreeKeysAction",
           "DumpProtocolHighlightersAction", "DumpProtocolGutterMarksAction").forEach { perform(it, context(CommonDataKeys.PROJECT.name to project)) }
    assertNull(DumpAction.lastDump)
    assertNull(RdInternalShowTextDiffManager.lastDiff)
  }

  @Test
  fun `L11 a backend thread dumper registered on the point is found`() {
    val dumper = object : BackendThreadDumper { override fun requestBackendThreadDump() {} }
    // A dumper registered on the point by name is returned by BackendThreadDumper.EP_NAME.
    Extensions.getRootArea().getExtensionPoint<BackendThreadDumper>("com.intellij.rdclient.backendThreadDumper").registerExtension(dumper)
    assertEquals(listOf<BackendThreadDumper>(dumper), BackendThreadDumper.EP_NAME.extensionList)
  }
}
