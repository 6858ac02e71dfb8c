/*
 * Declares an empty class g with no members and no declared supertype.
 */
package com.jetbrains.rd.ide.model

@Suppress("ClassName")
class g
