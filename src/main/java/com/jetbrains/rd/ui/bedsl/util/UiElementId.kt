package com.jetbrains.rd.ui.bedsl.util

/** The client property under which a component keeps what identifies it */
const val UI_ELEMENT_ID_PROPERTY_NAME = "RdUiElementId"
