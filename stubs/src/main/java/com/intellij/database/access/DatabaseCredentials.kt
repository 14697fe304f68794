// Stand-in for the host IDE: data source passwords, kept in memory.
package com.intellij.database.access

import com.intellij.credentialStore.OneTimeString
import com.intellij.database.model.RawDataSource
import java.util.concurrent.ConcurrentHashMap

class DatabaseCredentials {
  private val passwords = ConcurrentHashMap<String, String>()

  fun storePassword(ds: RawDataSource, password: OneTimeString?) {
    // passwordStorage is not read here, so even NEVER keeps the password, unlike the IDE.
    if (password == null) passwords.remove(ds.uniqueId) else passwords[ds.uniqueId] = password.toString()
  }

  fun getPassword(ds: RawDataSource): String? = passwords[ds.uniqueId]

  companion object {
    private val instance = DatabaseCredentials()

    @JvmStatic
    fun getInstance() = instance
  }
}
