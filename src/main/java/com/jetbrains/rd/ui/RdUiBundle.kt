/*
 * Formats UI messages by key, with MessageFormat, from a resource bundle that is loaded on first
 * use.
 */
package com.jetbrains.rd.ui

import java.text.MessageFormat
import java.util.ResourceBundle

/** The UI's messages, from messages/RdUiBundle.properties */
object RdUiBundle {
    private val bundle by lazy { ResourceBundle.getBundle("messages.RdUiBundle") }

    fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
