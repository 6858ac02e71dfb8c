package com.jetbrains.rd.ui.icons

import com.intellij.openapi.project.Project
import javax.swing.Icon
import javax.swing.UIManager

/** Turns the icon ids that the backend sends into icons: an id names an icon of the look and feel. */
class RdIconHost {
    fun toIcon(id: String?): Icon? = id?.let { UIManager.getIcon(it) }

    companion object {
        fun getInstance(project: Project): RdIconHost = project.getService(RdIconHost::class.java)
    }
}
