// Stand-in for the host IDE: a password held in memory.
package com.intellij.credentialStore

class OneTimeString(private val value: String) {
  override fun toString() = value
}
