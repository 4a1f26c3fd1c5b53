/*
 * Ensures each joining player has a McTsDaten row, marked unlinked with the text 'null' and
 * 'false'.
 */
package britefen;

import java.io.IOException;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener{
	@EventHandler
	public void onJoin(PlayerJoinEvent e) throws UnknownHostException, IOException{
		final Player p = e.getPlayer();
		try {
			// Player is the primary key, so on rejoin Player=Player leaves an existing row, and
			// any link in it, unchanged.
			PreparedStatement s = SQL.sqlconnecting().prepareStatement("insert into McTsDaten(Player,UUID,verified) values (?,'null','false')ON DUPLICATE KEY UPDATE Player=Player;");
			s.setString(1, p.getName());
			s.execute();
			s.close();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}	
	}
}
