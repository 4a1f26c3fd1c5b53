/*
 * Holds one shared MySQL connection built from the plugin config, reopening it only when it is
 * absent or when isValid fails within five seconds.
 */
package britefen;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class SQL {

	/**
	 * Shared by every caller, including the asynchronous verify task; replaced in place when found
	 * invalid.
	 */
	private static Connection conn = null;

	public static Connection sqlconnecting() throws SQLException {
		if (conn == null || !conn.isValid(5)) {
			String user = tsmain.getInstance().getConfig().getString("Config.MySQL.general.DBUsername");
			String pass = tsmain.getInstance().getConfig().getString("Config.MySQL.general.DBPassword");
			String url = "jdbc:mysql://"+ tsmain.getInstance().getConfig().getString("Config.MySQL.general.DBHost")+":"+tsmain.getInstance().getConfig().getString("Config.MySQL.general.DBPort") + "/"+tsmain.getInstance().getConfig().getString("Config.MySQL.general.DBName");
			try {
				conn = DriverManager.getConnection(url, user, pass);
			} catch (SQLException e) {
				System.out.println("[BriteFen] Disabling cause of SQLError");
				Bukkit.getPluginManager().disablePlugin(tsmain.getInstance());
				// The plugin is disabled before rethrowing, so callers still see the SQLException
				// in their own catch blocks.
				throw e;
			}
		}
		return conn;

	}
}
