/*
 * Bundles a tree's display and behaviour options into one value with a default for every option,
 * so callers name only the options they change.
 */
package com.jetbrains.rd.ui.bedsl.util

import com.jetbrains.ide.model.uiautomation.BeBackendContextMenu
import com.jetbrains.ide.model.uiautomation.BeScrollSettings
import com.jetbrains.ide.model.uiautomation.BeShowBorders
import com.jetbrains.ide.model.uiautomation.BeTreeSelection
import com.jetbrains.ide.model.uiautomation.ChildOffsetSize

/**
 * As a data class, its equals, hashCode and copy cover every parameter. Only showAsList is var, so
 * changing it after construction also changes the instance's equality and hash, which matters if
 * the instance is stored in a hash-based collection.
 */
data class TreeSettings(val hasHeader: Boolean = true,
                        val childOffsetSize: ChildOffsetSize = ChildOffsetSize.DEFAULT,
                        val autoScrollToEnd: BeScrollSettings = BeScrollSettings.DO_NOT_AUTOSCROLL,
                        var showAsList: Boolean = false,
                        val showBorders: BeShowBorders = BeShowBorders.All,
                        val selection: BeTreeSelection = BeTreeSelection.Single,
                        val autoStartEditing: Boolean = true,
                        val backendContextMenu: BeBackendContextMenu? = null,
                        val selectOnMouseOver: Boolean = false,
                        val visibleRowCount: Int = -1,
                        val emptyText: String? = null
)
