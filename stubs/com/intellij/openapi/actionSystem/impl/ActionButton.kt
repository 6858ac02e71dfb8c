// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem.impl

import javax.swing.JComponent

open class ActionButton : JComponent()
