// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.extensions

import com.intellij.openapi.project.Project

class PluginDescriptor(val classLoader: ClassLoader = PluginDescriptor::class.java.classLoader)

class KeyedFactoryEPBean(val key: String, val implementationClass: String?, private val pluginDescriptor: PluginDescriptor = PluginDescriptor()) {
    fun getPluginDescriptor(): PluginDescriptor = pluginDescriptor
}

class ProjectExtensionPointName<T>(private val name: String) {
    /**
     * Reads the project's extensions map, not extensions declared by plugins.
     */
    @Suppress("UNCHECKED_CAST")
    fun getExtensions(project: Project): List<T> = project.extensions[name].orEmpty() as List<T>
}
