// Stand-in for the host IDE: drivers, data sources and their storage (a properties file in the project's .idea folder).
package com.intellij.database.dataSource

import com.intellij.database.BasicModelRegistry
import com.intellij.database.access.DatabaseCredentials
import com.intellij.database.dataSource.artifacts.DatabaseArtifactContext
import com.intellij.database.model.BasicModel
import com.intellij.database.model.RawDataSource
import com.intellij.openapi.project.Project
import java.nio.file.Files
import java.nio.file.Path
import java.sql.Connection
import java.sql.DriverManager
import java.util.Properties
import java.util.UUID

/** A JDBC driver: its class, URL templates by name, and the jar that its files are. */
class DatabaseDriver(val id: String, val name: String, val driverClass: String, val urlTemplates: Map<String, String>) {
  /** The served jar of the driver class. */
  val jar: Path get() = Path.of(Class.forName(driverClass).protectionDomain.codeSource.location.toURI())

  fun createDataSource(name: String?): LocalDataSource = LocalDataSource(name ?: this.name, this)

  override fun toString() = name

  companion object {
    val H2 = DatabaseDriver("h2.unified", "H2", "org.h2.Driver", linkedMapOf("Remote" to "jdbc:h2:tcp://{host}:{port}/{database}",
                                                                         "In-memory" to "jdbc:h2:mem:{database}",
                                                                         "Embedded" to "jdbc:h2:{path}"))
    val all = listOf(H2)
  }
}

class LocalDataSource(override var name: String, val databaseDriver: DatabaseDriver?, override val uniqueId: String = UUID.randomUUID().toString()) :
  RawDataSource {
  enum class Storage { PERSIST, MEMORY, NEVER }

  var url: String? = null
  var urlSmart: String?
    get() = url
    set(value) {
      url = value
    }
  var username: String = ""
  /**
   * passwordStorage is neither written by changed nor read on load, so it is PERSIST again after
   * each reopen; the IDE saves it with the data source.
   */
  var passwordStorage = Storage.PERSIST
  var colorId: String? = null
  val additionalProperties = LinkedHashMap<String, String>()

  fun setAdditionalProperty(key: String, value: String?) {
    if (value == null) additionalProperties.remove(key) else additionalProperties[key] = value
  }

  fun getAdditionalProperty(key: String): String? = additionalProperties[key]

  /** Connects through the driver's class (the real driver); the driver files need not be there. */
  fun connect(): Connection {
    Class.forName(databaseDriver!!.driverClass)
    return DriverManager.getConnection(url, username, DatabaseCredentials.getInstance().getPassword(this) ?: "")
  }

  override fun toString() = name
}

class DataSourceStorage(private val project: Project) {
  private val file = Path.of(project.basePath, ".idea", "dataSources.properties")
  val dataSources = java.util.concurrent.CopyOnWriteArrayList<LocalDataSource>()
  val listeners = mutableListOf<() -> Unit>()

  init {
    val props = Properties()
    if (Files.exists(file)) Files.newInputStream(file).use { props.load(it) }
    for (id in props.getProperty("ids").orEmpty().split(',').filter { it.isNotEmpty() }) {
      // A driver id not in DatabaseDriver.all leaves databaseDriver null, and connect then fails
      // on it.
      val driver = DatabaseDriver.all.firstOrNull { it.id == props.getProperty("$id.driver") }
      dataSources += LocalDataSource(props.getProperty("$id.name"), driver, id).apply {
        url = props.getProperty("$id.url")
        username = props.getProperty("$id.user").orEmpty()
        colorId = props.getProperty("$id.color")
        props.stringPropertyNames().filter { it.startsWith("$id.property.") }.forEach { additionalProperties[it.removePrefix("$id.property.")] = props.getProperty(it) }
      }
    }
  }

  fun addDataSource(ds: LocalDataSource) {
    dataSources += ds
    changed()
  }

  fun removeDataSource(ds: LocalDataSource) {
    dataSources -= ds
    changed()
  }

  /** Stores the data sources and tells the listeners. */
  fun changed() {
    val props = Properties()
    props.setProperty("ids", dataSources.joinToString(",") { it.uniqueId })
    for (ds in dataSources) {
      val id = ds.uniqueId
      props.setProperty("$id.name", ds.name)
      ds.databaseDriver?.let { props.setProperty("$id.driver", it.id) }
      ds.url?.let { props.setProperty("$id.url", it) }
      props.setProperty("$id.user", ds.username)
      ds.colorId?.let { props.setProperty("$id.color", it) }
      ds.additionalProperties.forEach { (k, v) -> props.setProperty("$id.property.$k", v) }
    }
    Files.createDirectories(file.parent)
    Files.newOutputStream(file).use { props.store(it, null) }
    listeners.forEach { it() }
  }

  companion object {
    @JvmStatic
    fun getProjectStorage(project: Project): DataSourceStorage = project.getService(DataSourceStorage::class.java)
  }
}

/** Driver files are the driver's jar in the drivers folder of the config folder. */
class DatabaseDriverClasspathManager {
  fun driverFile(driver: DatabaseDriver): Path =
    Path.of(com.intellij.ide.util.PropertiesComponent.getInstance().folder.toString(), "jdbc-drivers", driver.name, driver.jar.fileName.toString())

  fun hasDriverFiles(driver: DatabaseDriver, context: DatabaseArtifactContext): Boolean = Files.exists(driverFile(driver))

  companion object {
    private val instance = DatabaseDriverClasspathManager()

    @JvmStatic
    fun getInstance(project: Project) = instance
  }
}

object DataSourceFun {
  @JvmStatic
  fun getBasicModel(ds: RawDataSource): BasicModel? = BasicModelRegistry.instance().models[ds.uniqueId]
}
