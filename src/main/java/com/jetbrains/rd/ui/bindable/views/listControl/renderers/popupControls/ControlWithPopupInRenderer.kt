/*
 * A Swing panel for list cell renderers that shows a BeControl and, when editable, opens a popup
 * list of other BeControl items just below itself. init or setValue installs mouse listeners that
 * count presses, and odd presses call createAndShowPopup. That method either closes the open popup
 * or builds a new one over myList. Choosing an item fires a BeButton's click or flips a
 * BeToggleButton, then calls mySetItemChosen, which is lateinit and must be assigned before any
 * choice.
 */
package com.jetbrains.rd.ui.bindable.views.listControl.renderers.popupControls

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.JBList
import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeButton
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeToggleButton
import com.jetbrains.ide.model.uiautomation.ControlVisibility
import com.jetbrains.rd.ui.bindable.views.listControl.RdCellSettings
import com.jetbrains.rd.ui.bindable.views.listControl.renderers.RdCellRenderer
import com.jetbrains.rd.ui.bindable.views.listControl.utils.RdRendererCache
import net.miginfocom.swing.MigLayout
import java.awt.Dimension
import java.awt.Point
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JPanel

open class ControlWithPopupInRenderer(project: Project, migLayout: MigLayout, private val container: BeControl) : JPanel(migLayout) {

    /**
     * Non-null only while a popup is open; cleared by the close listener or by a second call, so
     * it serves as the open flag.
     */
    private var popup : JBPopup? = null
    protected val myList: JBList<Any> = JBList()
    protected lateinit var mySetItemChosen: () -> Unit
    private val myCache = RdRendererCache(project)
    private val myCellRenderer = RdCellRenderer(project, false, arrayListOf(BeAlignment.Left))
    /**
     * Shared by every mouse listener this panel adds and reset to 0 after a choice: press 1 opens,
     * press 2 is ignored, press 3 opens again.
     */
    private var myClickCount = 0

    private fun initPopup(values: List<BeControl>?) {
        // With null values, myList keeps its earlier model and renderer.
        values ?: return
        myList.model = JBList.createDefaultListModel(*values.toTypedArray())
        // The cache counter is reset while the renderer is assigned.
        myList.cellRenderer = myCellRenderer.also { myCache.resetCounter() }
    }

    protected fun createAndShowPopup(controlWithPopupInRenderer: ControlWithPopupInRenderer) {
        if (!isEnabled) return
        // Calling again while a popup is open closes it without opening a new one.
        if (popup != null) {
            popup!!.cancel()
            popup = null
        }
        else {
            popup = JBPopupFactory.getInstance().createListPopupBuilder(myList).setItemChoosenCallback {
                // selectedIndex is -1 with no selection, yet mySetItemChosen and the counter reset
                // still run.
                if (myList.selectedIndex >= 0) {
                    val beControl = myList.model.getElementAt(myList.selectedIndex) as BeControl
                    if (beControl is BeAbstractButton) {
                        if (beControl is BeButton) {
                            beControl.action.click.fire(Unit)
                        }
                        else if (beControl is BeToggleButton) {
                            beControl.isChecked.value = !beControl.isChecked.value
                        }
                    }
                }

                mySetItemChosen.invoke()
                myClickCount = 0
            }.setCancelCallback{true}
                    .addListener(object : JBPopupListener {
                        override fun onClosed(event: LightweightWindowEvent) {
                            super.onClosed(event)
                            popup = null
                        }
                    }).setMinSize(Dimension(controlWithPopupInRenderer.width, -1))
                    .createPopup()
            // Point(0, height) is the anchor's bottom-left corner, so the popup opens directly
            // below it.
            val point = Point(0, controlWithPopupInRenderer.height)
            popup?.show(RelativePoint(controlWithPopupInRenderer, point))
        }
    }

    protected fun init(model: BeControl, editor: Boolean, clickCount: Int, values: List<BeControl>?) {
        isEnabled = model.enabled.value
        toolTipText = model.tooltip.value

        // Non-editor or disabled cells, and containers whose visibility is not Visible or is null,
        // get no popup listener.
        if (!editor || !isEnabled) return
        if (container.visible.valueOrNull != ControlVisibility.Visible) return
        initPopup(values)

        addMouseListener(object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent?) {
                myClickCount++
                // only odd presses open the popup
                if (myClickCount % 2 == 0) return
                createAndShowPopup(this@ControlWithPopupInRenderer)
            }
        })
    }

    protected open fun setValue(value: BeControl, settings: RdCellSettings) {
        removeAll()
        val isEnabled = value.enabled.value

        val gridComponent = myCache.getComponent(value,  null, settings)
        // The counter is reset right after the cell component is fetched.
        myCache.resetCounter()
        if (!settings.isEditor || !isEnabled){
            add(gridComponent)
            return
        }

        if (container.visible.valueOrNull != ControlVisibility.Visible) {
            add(gridComponent)
            return
        }

        // Same odd-press rule as in init, sharing myClickCount.
        val mouseListener = object : MouseAdapter() {
            override fun mousePressed(e: MouseEvent?) {
                myClickCount++
                // only odd presses open the popup
                if (myClickCount % 2 == 0) return
                createAndShowPopup(this@ControlWithPopupInRenderer)
            }
        }

        // For a JPanel the listener goes on each direct child, which receive the presses; deeper
        // descendants get none.
        if (gridComponent is JPanel){
            for (component in gridComponent.components) component.addMouseListener(mouseListener)
        }
        else gridComponent.addMouseListener(mouseListener)

        add(gridComponent)
    }
}
