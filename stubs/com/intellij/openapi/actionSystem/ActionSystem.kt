// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.actionSystem

import javax.swing.KeyStroke

abstract class AnAction

abstract class Shortcut

class KeyboardShortcut(val firstKeyStroke: KeyStroke, val secondKeyStroke: KeyStroke?) : Shortcut()

class DataKey<T>(private val name: String) {
    fun `is`(dataId: String): Boolean = name == dataId
}

interface DataProvider {
    fun getData(dataId: String): Any?
}

object LangDataKeys {
    val NO_NEW_ACTION = DataKey<Boolean>("IDEView.NoNewAction")
}
