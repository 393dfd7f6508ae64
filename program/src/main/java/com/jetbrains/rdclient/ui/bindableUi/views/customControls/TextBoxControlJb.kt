/*
 * Binds a Swing text field two-way to a BeTextBox model and adds a completion popup fed by the
 * model's completion items. init pushes model text, caret, enabled, readonly and validation state
 * into the field, and a document listener sends edits back; localCookie is raised during each sync
 * so the reverse listener ignores the echo. Key, caret and focus listeners are registered once,
 * from addNotify or on enabling, and they open, drive and close the popup. showPopup builds a list
 * popup whose rows are rendered through RdCellRenderer, and choosing a row writes its
 * translatedText into the field. ErrorBorder draws its wrapped border only while the field's
 * outline client property is error or warning.
 */
package com.jetbrains.rdclient.ui.bindableUi.views.customControls

import com.intellij.ide.ui.laf.darcula.DarculaUIUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.ComponentValidator
import com.intellij.openapi.ui.ValidationInfo
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.ui.popup.PopupChooserBuilder
import com.intellij.openapi.util.Disposer
import com.intellij.ui.components.JBList
import com.intellij.ui.components.fields.ExtendableTextField
import com.intellij.ui.speedSearch.NameFilteringListModel
import com.intellij.util.Consumer
import com.intellij.util.DocumentUtil
import com.intellij.util.ui.JBUI
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeCompletionItem
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeFontSize
import com.jetbrains.ide.model.uiautomation.BeFontStyle
import com.jetbrains.ide.model.uiautomation.BeGrid
import com.jetbrains.ide.model.uiautomation.BeIcon
import com.jetbrains.ide.model.uiautomation.BeMarginType
import com.jetbrains.ide.model.uiautomation.BeSizingType
import com.jetbrains.ide.model.uiautomation.BeTextBox
import com.jetbrains.ide.model.uiautomation.GridOrientation
import com.jetbrains.ide.model.uiautomation.UpdateSourceTrigger
import com.jetbrains.ide.model.uiautomation.ValidationStates
import com.jetbrains.ide.model.uiautomation.ValidationStyle
import com.jetbrains.rd.platform.ui.bedsl.dsl.tryGetSettings
import com.jetbrains.rd.platform.ui.bedsl.dsl.withMargin
import com.jetbrains.rd.platform.ui.bedsl.extensions.addElement
import com.jetbrains.rd.platform.ui.bedsl.extensions.bindFocus
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.onTermination
import com.jetbrains.rd.util.reactive.fire
import com.jetbrains.rd.util.reactive.valueOrDefault
import com.jetbrains.rdclient.ui.bindableUi.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rdclient.ui.bindableUi.views.utils.getFont

import java.awt.Component
import java.awt.Dimension
import java.awt.Graphics
import java.awt.Insets
import java.awt.event.FocusAdapter
import java.awt.event.FocusEvent
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.util.function.Supplier

import javax.swing.DefaultListCellRenderer
import javax.swing.JComponent
import javax.swing.JList
import javax.swing.SwingUtilities
import javax.swing.border.Border

open class TextBoxControlJb(private val project: Project) : ExtendableTextField() {
    /**
     * Callbacks run on every document change; fireDataChanged always passes false to them. Being a
     * hash set, adding the same lambda instance twice stores it once.
     */
    private val myListenerList = hashSetOf<(isFromCombo: Boolean) -> Unit>()
    /**
     * Non-null exactly while the listener is attached to the field's document, so attachListeners
     * adds it at most once.
     */
    private var myDocumentListener: MyDocumentListener? = null

    /**
     * The latest completion items from the model; showPopup filters these each time it opens.
     */
    private var mySuggestions: List<BeCompletionItem> = listOf()
    private var myCurrentPopup: JBPopup? = null
    private var myJList: JBList<BeCompletionItem>? = null

    /**
     * Gate for opening the popup: showPopup and the non-empty branch of setSuggestions open it
     * only while this is true.
     */
    private var showNextResults: Boolean = false

    /**
     * Both this flag and myCurrentPopup are reset by the popup's onClosed listener, so a closed
     * popup never blocks the next one.
     */
    private var myPopupIsShown: Boolean = false
    private var myBuilder: PopupChooserBuilder<BeCompletionItem>? = null
    /**
     * When true, showPopup keeps only items whose translatedText starts with the current text,
     * e.g. text "ab" keeps "abc" but drops "xab"; otherwise every suggestion is listed.
     */
    private var isStaticSuggestionsList = false

    constructor(lifetime: Lifetime, viewModel: BeTextBox, project: Project) : this(project) {
        init(viewModel, lifetime)
    }

    // Set while syncing between the control and the model to suppress the echo back
    var localCookie = false
    private var myModel: BeTextBox? = null
    fun init(model: BeTextBox, lifetime: Lifetime) {
        myModel = model
        // Each document edit always copies the caret to the model, but copies the text only under
        // the TextChanged trigger; under LostFocus the text is committed in focusLost instead.
        addDataChangedListener {
            if (localCookie) return@addDataChangedListener
            localCookie = true
            if (model.settings.updateSourceTrigger == UpdateSourceTrigger.TextChanged) {
                model.text.set(text)
            }
            model.caret.value = caretPosition
            localCookie = false
        }

        // This assignment already fires the document listener, so under TextChanged the same text
        // is written straight back to the model.
        text = model.text.value

        // New completion items are taken only while the field is displayed and has no selected
        // range, so typing over a selection does not pop up suggestions.
        model.completionItems.change.advise(lifetime) { items ->
            if (isDisplayable && selectionStart == selectionEnd) {
                setSuggestions(items, lifetime)
            }
        }

        // Model-to-field text updates run undo-transparently, so they never enter the field's undo
        // history, and under localCookie, so the document listener does not send them back.
        model.text.advise(lifetime) {
            if (!localCookie && text != it) {
                localCookie = true
                DocumentUtil.writeInRunUndoTransparentAction { text = it }
                localCookie = false
            }
        }

        model.enabled.advise(lifetime) {
            isEnabled = it
            // Fires revalidate after every enabled change so the surrounding layout can react.
            model.revalidate.fire()
        }

        model.bindFocus(lifetime, this) { textBox, field ->
            field.selectAll()
            field.caretPosition = textBox.text.value.length
        }

        // Readonly is applied by making the field unfocusable, not by making it non-editable.
        model.settings.readonly.advise(lifetime) {
            isFocusable = !it
        }

        // A caret value from the model is applied only inside 0..text.length; for text "abc" a
        // caret of 3 is used and a caret of 5 is ignored.
        model.caret.advise(lifetime) {
            if (localCookie) return@advise
            localCookie = true
            if (it <= text.length && it >= 0) {
                caretPosition = it
            }
            localCookie = false
        }
        // The validator is bound to this disposable, which is disposed when the lifetime ends,
        // tying the validator to the model's lifetime.
        val disposable = Disposable {}
        lifetime.onTerminationIfAlive {
            Disposer.dispose(disposable)
        }

        // InnerBorder draws a 1px line on all four sides plus the previous border wrapped in
        // ErrorBorder, so that inner border shows only while validation marks an error or warning.
        if (model.validationStyle.valueOrDefault(ValidationStyle.Border) == ValidationStyle.InnerBorder) {
            border = JBUI.Borders.merge(
                JBUI.Borders.customLine(
                    JBUI.CurrentTheme.NewClassDialog.bordersColor(),
                    1,
                    1,
                    1,
                    1
                ), ErrorBorder(border), false
            )

        }

        // Error and warning results become ValidationInfo of matching severity; a passed result or
        // a missing value yields null, which clears the shown message.
        ComponentValidator(disposable)
            .withValidator(Supplier<ValidationInfo?>
            {
                val result = model.validationResult.valueOrNull ?: return@Supplier null
                return@Supplier when (result.state) {
                    ValidationStates.validationError -> ValidationInfo(result.resultMessage)
                    ValidationStates.validationWarning -> ValidationInfo(result.resultMessage).asWarning()
                    ValidationStates.validationPassed -> null
                }?.forComponent(this)
            })
            .installOn(this)

        // Validation is re-run on every change of validationResult, since the validator only reads
        // the model when asked.
        model.validationResult.view(lifetime) { _, _ ->
            ComponentValidator.getInstance(this).ifPresent { it.revalidate() }
        }

        caretPosition = model.caret.value
        // When the lifetime ends the document listener is detached; detachListeners needs it still
        // attached at that point.
        lifetime.onTermination { detachListeners() }


        font = model.settings.textSettings.getFont()
    }

    /**
     * When the field joins a displayed hierarchy, the model's caret and selectionLength are
     * restored if they fit the text: with 10 characters, caret 4 and length 3 select 4..7, while
     * caret 8 and length 3 reach 11 and are skipped.
     */
    override fun addNotify() {
        super.addNotify()
        registerEditorListeners()
        myModel?.let {
            val startOffset = it.caret.value
            val selectionLength = it.selectionLength.value
            if ((text?.length ?: 0 ) >= startOffset + selectionLength)
                select(startOffset, startOffset + selectionLength)
        }
    }

    /**
     * Guards registerEditorListeners, which is reached from both addNotify and setEnabled, so
     * listeners are never added twice.
     */
    private var editorListenersRegistered = false

    private fun registerEditorListeners() {
        if (editorListenersRegistered) return
        editorListenersRegistered = true
        // Every caret move is copied to the model unless a sync is already in progress.
        addCaretListener {
            if (it == null)
                return@addCaretListener
            if (localCookie) return@addCaretListener
            localCookie = true
            myModel?.caret?.set(it.dot)
            localCookie = false
        }
        addKeyListener(object : KeyAdapter() {
            private fun keyIsForList(keyCode: Int): Boolean {
                return keyCode == KeyEvent.VK_DOWN || keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_PAGE_DOWN || keyCode == KeyEvent.VK_PAGE_UP
            }

            private fun keyIsForCompletion(keyCode: Int, modifiers: Int): Boolean {
                // Modifiers must equal exactly CTRL_MASK, so Ctrl+Space opens completion but
                // Ctrl+Shift+Space does not.
                return keyCode == KeyEvent.VK_SPACE && modifiers == KeyEvent.CTRL_MASK
            }

            override fun keyPressed(e: KeyEvent) {
                // Enter with the popup open is forwarded to the list only when a row is selected,
                // which lets the chooser pick it; the popup is then closed and the key consumed so
                // it goes no further.
                if (e.keyCode == KeyEvent.VK_ENTER && myPopupIsShown) {
                    showNextResults = false

                    myJList?.let { list ->
                        if (list.selectedIndex >= 0) {
                            list.dispatchEvent(e)
                        }
                    }

                    hidePopup()
                    myCurrentPopup = null
                    e.consume()
                } else
                    showNextResults = true

                if (e.keyCode == KeyEvent.VK_ENTER) {
                }

                // Escape is consumed only when it closes a popup; otherwise it propagates. Either
                // way no further key handling runs.
                if (e.keyCode == KeyEvent.VK_ESCAPE) {
                    if (myPopupIsShown) {
                        hidePopup()
                        myCurrentPopup = null
                        e.consume()
                    }
                    return
                }

                if (keyIsForCompletion(e.keyCode, e.modifiers)) {
                    if (myCurrentPopup == null) showPopup()

                    e.consume()
                }

                // Arrow and page keys open the popup when none exists; otherwise they are
                // forwarded to the list, which moves its selection while focus stays in the field
                // because the popup never requests focus.
                if (keyIsForList(e.keyCode)) {
                    if (myCurrentPopup == null) {
                        showPopup()
                        e.consume()
                    } else
                        myJList?.dispatchEvent(e)
                }

                showNextResults = true
            }

            override fun keyReleased(e: KeyEvent) {

            }

            override fun keyTyped(e: KeyEvent) {

            }
        })

        addFocusListener(object : FocusAdapter() {
            override fun focusGained(e: FocusEvent?) {
                super.focusGained(e)
                if (!myPopupIsShown)
                    showNextResults = true
            }

            // Losing focus closes any popup and, under the LostFocus trigger, commits the field
            // text to the model.
            override fun focusLost(e: FocusEvent) {
                hidePopup()
                val updateSourceTrigger = myModel?.settings?.updateSourceTrigger
                if (updateSourceTrigger == UpdateSourceTrigger.LostFocus) {
                    myModel?.text?.set(this@TextBoxControlJb.text)
                }
            }
        })
    }

    /**
     * cancel leads to the onClosed listener, which clears myCurrentPopup; callers also clear it
     * directly.
     */
    fun hidePopup() {
        myCurrentPopup?.cancel()
        myPopupIsShown = false
    }

    fun showPopup() {
        // A popup opens only when allowed, when none is showing and when none exists; if filtering
        // leaves no items, nothing is shown.
        if (showNextResults && !myPopupIsShown && myCurrentPopup == null) {
            val matchingSuggestions =
                mySuggestions.filter { if (isStaticSuggestionsList) it.translatedText.startsWith(text) else true }
            if (matchingSuggestions.isEmpty())
                return

            // The builder is kept so its list and scroll pane can be reached after the popup is
            // created.
            myBuilder = JBPopupFactory.getInstance().createPopupChooserBuilder(matchingSuggestions.toList()) as PopupChooserBuilder<BeCompletionItem>

            // One RdCellRenderer is created per popup and shared by every row.
            val defaultControlRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))

            myBuilder!!
                .setMovable(true)
                .setRequestFocus(false)
                .setModalContext(false)
                .setRequestFocus(false)
                .setVisibleRowCount(5)
                .setRenderer(object : DefaultListCellRenderer() {
                    override fun getListCellRendererComponent(
                        list: JList<*>?,
                        value: Any?,
                        index: Int,
                        isSelected: Boolean,
                        cellHasFocus: Boolean
                    ): Component {
                        // Each completion row becomes a horizontal grid: an optional icon, then
                        // leftText filling the rest, and without an icon the text gets a margin
                        // instead.
                        val item = value as? BeCompletionItem
                        return if (item != null) {
                            val localGrid = BeGrid(GridOrientation.Horizontal, BeMarginType.DefaultIntercellSpacing)
                            val result = BeGrid(GridOrientation.Horizontal, BeMarginType.DefaultIntercellSpacing)
                            val leftIcon = item.leftIcon
                            var content = item.leftText as BeControl
                            if (leftIcon != null) {
                                val beIcon = BeIcon()
                                beIcon.icon.set(leftIcon)
                                localGrid.addElement(beIcon)
                            } else
                                content = content.withMargin { margin(Pair(BeMarginType.OnePx, 3)) }

                            // The row text takes the text box's font style and size, so this
                            // dereferences myModel and relies on init having run.
                            val fontTextSettings =
                                (item.leftText).tryGetSettings()
                            if (fontTextSettings != null) {
                                fontTextSettings.fontStyle.set(
                                    myModel!!.settings.textSettings.fontStyle.valueOrDefault(
                                        BeFontStyle.DEFAULT
                                    )
                                )
                                fontTextSettings.fontSize.set(
                                    myModel!!.settings.textSettings.fontSize.valueOrDefault(
                                        BeFontSize.DEFAULT
                                    )
                                )
                            }

                            localGrid.addElement(content, BeSizingType.Fill)

                            result.addElement(localGrid)
                            // The composed grid is handed to RdCellRenderer as the cell value,
                            // with no list passed.
                            defaultControlRenderer.getListCellRendererComponent(
                                null,
                                result,
                                index,
                                isSelected,
                                cellHasFocus
                            )
                        } else
                            this
                    }
                })
                .setAutoselectOnMouseMove(false)
                .setAutoSelectIfEmpty(false)
                .setResizable(true)
                .setMinSize(Dimension(this.size.width - 2, 0))
                .setItemChosenCallback(object : Consumer<BeCompletionItem> {
                    override fun consume(t: BeCompletionItem) {
                        // The list's current selection is used rather than the callback argument;
                        // with no selection the text is left unchanged. The caret then goes to the
                        // end of the new text.
                        val selectedItem = myJList?.selectedValue as? BeCompletionItem

                        (selectedItem?.translatedText ?: this@TextBoxControlJb.text).let {
                            this@TextBoxControlJb.text = it
                            this@TextBoxControlJb.caretPosition = this@TextBoxControlJb.text.length
                        }
                        showNextResults = false
                    }
                })

            val popup = myBuilder!!.createPopup()
            popup.addListener(object : JBPopupListener {
                override fun onClosed(event: LightweightWindowEvent) {
                    myCurrentPopup = null
                    myPopupIsShown = false
                }
            })

            @Suppress("UNCHECKED_CAST")
            myJList = myBuilder!!.chooserComponent as JBList<BeCompletionItem>
            // Both the scroll pane border and its viewport border are removed.
            myBuilder!!.scrollPane?.apply {
                border = null
            }?.apply {
                viewportBorder = null
            }

            // Packing is deferred to a later event, after the popup has been shown, so it can be
            // sized to its rendered rows.
            SwingUtilities.invokeLater {
                myCurrentPopup?.pack(true, true)
            }

            popup.showUnderneathOf(this)
            myCurrentPopup = popup
            myPopupIsShown = true
        }
    }

    /**
     * Empty suggestions close the popup. An open popup has its list contents replaced in place,
     * only when the model is a NameFilteringListModel, and is repacked; with no popup one is
     * opened if the gate allows it.
     */
    private fun setSuggestions(suggestions: List<BeCompletionItem>, lifetime: Lifetime) {
        mySuggestions = suggestions
        if (mySuggestions.isEmpty()) {
            hidePopup()
            return
        }
        if (myCurrentPopup != null) {
            val model = myJList?.model

            if (model is NameFilteringListModel<*>) {
                @Suppress("UNCHECKED_CAST")
                val filteringModel = model as NameFilteringListModel<BeCompletionItem>
                filteringModel.replaceAll(suggestions)
                SwingUtilities.invokeLater {
                    myCurrentPopup?.pack(true, true)
                }
            }
        } else if (showNextResults)
            showPopup()
    }

    /**
     * The document listener is attached lazily when the first callback is added.
     */
    private fun addDataChangedListener(listener: (isFromCombo: Boolean) -> Unit) {
        myListenerList.add(listener)
        attachListeners()
    }

    /**
     * Removing the last callback detaches the document listener.
     */
    fun removeDataChangedListener(listener: (isFromCombo: Boolean) -> Unit) {
        myListenerList.remove(listener)
        if (myListenerList.size == 0) {
            detachListeners()
        }
    }

    private fun attachListeners() {
        if (myDocumentListener == null) {
            myDocumentListener = MyDocumentListener()
            this.document.addDocumentListener(myDocumentListener!!)
        }
    }

    /**
     * Requires the listener to be attached, because of the non-null assertion.
     */
    private fun detachListeners() {
        this.document.removeDocumentListener(myDocumentListener!!)
        myDocumentListener = null
    }

    private fun fireDataChanged(isFromCombo: Boolean) {
        for (listener in myListenerList) {
            listener(isFromCombo)
        }
    }

    /**
     * Only a change from disabled to enabled triggers registration, and the guard in
     * registerEditorListeners keeps it to once.
     */
    override fun setEnabled(enabled: Boolean) {
        val old = isEnabled
        super.setEnabled(enabled)
        // Editor listeners are registered (once) on a change from disabled to enabled.
        if (enabled != old && enabled) {
            registerEditorListeners()
        }
    }

    /**
     * Implements both the IntelliJ and the Swing document listener interfaces; attachListeners
     * passes it to the Swing document, and each of the four update callbacks fires the change
     * callbacks.
     */
    private inner class MyDocumentListener : com.intellij.openapi.editor.event.DocumentListener,
        javax.swing.event.DocumentListener {
        override fun beforeDocumentChange(event: DocumentEvent) {
        }

        override fun documentChanged(event: DocumentEvent) {
            fireDataChanged(false)
        }

        override fun changedUpdate(e: javax.swing.event.DocumentEvent?) {
            fireDataChanged(false)
        }

        override fun insertUpdate(e: javax.swing.event.DocumentEvent?) {
            fireDataChanged(false)
        }

        override fun removeUpdate(e: javax.swing.event.DocumentEvent?) {
            fireDataChanged(false)
        }

    }

    private class ErrorBorder(private val errorDelegateBorder: Border) : Border {
        override fun paintBorder(c: Component, g: Graphics, x: Int, y: Int, width: Int, height: Int) {
            if (checkError(c)) {
                errorDelegateBorder.paintBorder(c, g, x, y, width, height)
            }
        }

        /**
         * Without an error or warning outline the insets are zero, so the wrapped border takes no
         * space, and the field's size can change when validation state changes.
         */
        override fun getBorderInsets(c: Component): Insets {
            return if (checkError(c)) {
                errorDelegateBorder.getBorderInsets(c)
            } else JBUI.emptyInsets()
        }

        override fun isBorderOpaque(): Boolean {
            return false
        }

        companion object {
            /**
             * The outline client property is accepted either as a DarculaUIUtil.Outline value or
             * as a string holding its name, which is converted with valueOf.
             */
            private fun checkError(c: Component): Boolean {
                var outline = (c as JComponent).getClientProperty("JComponent.outline")
                if (outline != null) {
                    outline = if (outline is DarculaUIUtil.Outline) {
                        outline
                    } else {
                        DarculaUIUtil.Outline.valueOf(outline.toString())
                    }
                    return DarculaUIUtil.Outline.error === outline || DarculaUIUtil.Outline.warning === outline
                }
                return false
            }
        }
    }
}
