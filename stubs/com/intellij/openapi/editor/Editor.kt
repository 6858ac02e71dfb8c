// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.editor

data class LogicalPosition(val line: Int, val column: Int)

interface CaretModel {
    val logicalPosition: LogicalPosition
}

interface Editor {
    val caretModel: CaretModel
}
