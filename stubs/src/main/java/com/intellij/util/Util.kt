// Stand-in for the host IDE: small utilities.
package com.intellij.util

object ArrayUtil {
  @JvmStatic
  fun <T> contains(o: T, vararg objects: T): Boolean = objects.contains(o)
}

object SystemProperties {
  @JvmStatic
  fun getUserHome(): String = System.getProperty("user.home")
}
