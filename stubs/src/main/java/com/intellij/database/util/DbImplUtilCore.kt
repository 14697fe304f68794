// Stand-in for the host IDE: the driver for a database kind.
package com.intellij.database.util

import com.intellij.database.Dbms
import com.intellij.database.dataSource.DatabaseDriver

object DbImplUtilCore {
  @JvmStatic
  fun guessDatabaseDriver(dbms: Dbms): DatabaseDriver? = DatabaseDriver.all.firstOrNull { it.name == dbms.name }
}
