// Stand-in for the host IDE: database icons, each a plain solid shape in its own colour.
package icons

import com.intellij.icons.SolidIcon
import java.awt.Color
import javax.swing.Icon

object DatabaseIcons {
  @JvmField val ManageDataSources: Icon = SolidIcon(Color(0x6A1B9A), round = false)
  @JvmField val ConsoleRun: Icon = SolidIcon(Color(0x00838F), round = false)
  @JvmField val EditorOutput: Icon = SolidIcon(Color(0xAD1457), round = false)
  @JvmField val SubmitDB: Icon = SolidIcon(Color(0xEF6C00), round = false)
}
