package com.jetbrains.ide.model.popups

/** A view model that the backend describes over the protocol. */
interface ProtoViewModel
