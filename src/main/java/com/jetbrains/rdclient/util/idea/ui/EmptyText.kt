package com.jetbrains.rdclient.util.idea.ui

import com.intellij.util.ui.StatusText
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IProperty

/** Shows the backend's empty text for as long as [lifetime] lasts. */
fun bindToBeEmptyText(statusText: StatusText, lifetime: Lifetime, emptyText: IProperty<String>) = emptyText.advise(lifetime) {
    statusText.text = it
}
