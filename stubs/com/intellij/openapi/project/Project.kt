// Stand-in for the host IDE platform: only the members this project calls.
package com.intellij.openapi.project

import com.intellij.openapi.extensions.PluginDescriptor

/** Holds the project's services, each made on first request, and the extensions registered under each name. */
open class Project(private val name: String = "project") {
    private val services = java.util.concurrent.ConcurrentHashMap<Class<*>, Any>()
    val extensions = HashMap<String, MutableList<Any>>()

    @Suppress("UNCHECKED_CAST")
    fun <T> getService(serviceClass: Class<T>): T = services.getOrPut(serviceClass) { create(serviceClass) } as T

    @Suppress("UNCHECKED_CAST")
    fun <T> instantiateClass(className: String, pluginDescriptor: PluginDescriptor): T =
        create(Class.forName(className, true, pluginDescriptor.classLoader)) as T

    private fun create(cls: Class<*>): Any =
        cls.declaredConstructors.firstOrNull { it.parameterTypes.contentEquals(arrayOf(Project::class.java)) }?.newInstance(this)
            ?: cls.getDeclaredConstructor().newInstance()

    override fun toString() = "Project '$name'"
}
