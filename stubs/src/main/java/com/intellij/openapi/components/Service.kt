// Stand-in for the host IDE: light services, created on first request.
package com.intellij.openapi.components

import com.intellij.openapi.project.Project

@Target(AnnotationTarget.CLASS)
annotation class Service(vararg val value: Level) {
  enum class Level { APP, PROJECT }
}

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
