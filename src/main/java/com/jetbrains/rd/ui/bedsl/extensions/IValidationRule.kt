package com.jetbrains.rd.ui.bedsl.extensions

import com.jetbrains.ide.model.uiautomation.ValidationStates

/** A check of a control's value; [validate] gives the message of a failure, or null. */
interface IValidationRule<T> {
    val state: ValidationStates
    /** Whether the rule is skipped where validation may not be guarded */
    val shouldBeGuarded: Boolean
    fun validate(value: T): String?
}
