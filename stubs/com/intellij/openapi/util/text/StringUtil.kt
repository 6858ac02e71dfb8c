// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.util.text

object StringUtil {
    fun parseInt(string: String?, defaultValue: Int): Int = string?.toIntOrNull() ?: defaultValue
}
