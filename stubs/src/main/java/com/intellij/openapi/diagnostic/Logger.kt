// Stand-in for the host IDE: logging to standard error.
package com.intellij.openapi.diagnostic

class Logger(private val category: String) {
  fun info(message: String) = System.err.println("INFO $category: $message")

  fun error(message: String, t: Throwable? = null) {
    System.err.println("ERROR $category: $message")
    t?.printStackTrace()
  }
}

inline fun <reified T : Any> logger(): Logger = Logger(T::class.java.name)
