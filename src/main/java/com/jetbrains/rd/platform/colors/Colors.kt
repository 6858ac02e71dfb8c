package com.jetbrains.rd.platform.colors

import java.awt.Color

/** An ARGB value as a colour */
fun Int.toColor(): Color = Color(this, true)
