package com.jetbrains.rdclient.ui.bindableUi.views.utils

import com.jetbrains.ide.model.uiautomation.BeAbstractButton
import com.jetbrains.ide.model.uiautomation.BeAlignment
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeControlWithValidation

/** Whether the view of [content] draws a focus border around itself */
fun contentHasFocusBorder(content: BeControl): Boolean = content is BeAbstractButton || content is BeControlWithValidation

/** The MigLayout dock side of an alignment */
fun BeAlignment.toDock(): String = when (this) {
    BeAlignment.Left -> "west"
    BeAlignment.Right -> "east"
    BeAlignment.Top -> "north"
    BeAlignment.Bottom -> "south"
    else -> "center"
}
