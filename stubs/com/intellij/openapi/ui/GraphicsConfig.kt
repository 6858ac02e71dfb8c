// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.ui

import java.awt.Graphics
import java.awt.Graphics2D

/** Remembers the composite of a graphics context so that it can be put back. */
class GraphicsConfig(graphics: Graphics) {
    private val g = graphics as Graphics2D
    private val composite = g.composite

    fun restore() {
        g.composite = composite
    }
}
