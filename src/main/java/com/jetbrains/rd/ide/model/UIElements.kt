package com.jetbrains.rd.ide.model

import com.jetbrains.ide.model.uiautomation.BeControl

/** Identifies a UI component */
abstract class ComponentId

data class UIElementId(val id: String) : ComponentId()

data class ToolWindowComponentId(val id: String) : ComponentId()

/** A component found from [ownerId] along [pathToChild] */
data class CompositeUIElementId(val ownerId: ComponentId?, val pathToChild: List<UIElementId>?) : ComponentId()

class ToolWindowInfo(val toolWindow: BeControl?)

class ToolWindowModel {
    val availableToolWindows = HashMap<String, ToolWindowInfo?>()
}
