package com.jetbrains.rd.platform

/** The offsets from [start] to [end] of a document's text. */
data class Range(val start: Int, val end: Int) {
    val isNormalized: Boolean get() = start <= end

    companion object {
        val invalidRange = Range(-1, -1)
    }
}
