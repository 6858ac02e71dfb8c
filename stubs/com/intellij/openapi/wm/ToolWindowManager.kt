// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import javax.swing.JComponent

class ToolWindow(val id: String, val component: JComponent)

class ToolWindowManager {
    private val toolWindows = java.util.concurrent.ConcurrentHashMap<String, ToolWindow>()

    /**
     * A repeated id replaces the earlier window here; the platform refuses duplicates.
     */
    fun registerToolWindow(id: String, component: JComponent): ToolWindow = ToolWindow(id, component).also { toolWindows[id] = it }

    fun getToolWindow(id: String): ToolWindow? = toolWindows[id]

    companion object {
        fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
    }
}
