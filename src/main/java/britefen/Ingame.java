/*
 * Links a player to the TeamSpeak client with the same nickname, off the main thread. The stored
 * UUID from McTsDaten picks the branch: null means no row was read and the player is asked to
 * rejoin, the literal 'null' written by JoinListener means a first link, and any other value means
 * the link moves from the old identity to the new one, together with the configured server group.
 */
package britefen;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.wrapper.Client;
import com.github.theholywaffle.teamspeak3.api.wrapper.DatabaseClientInfo;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Ingame {
	static void runverify(final Player p, final TS3Api api) {
		
		Bukkit.getScheduler().runTaskAsynchronously(tsmain.getInstance(),new Runnable(){
			public void run(){
				
		// Only the first matching client is used when several share the name.
		final List<Client> clients = api.getClientsByName(p.getName());
		if (clients.isEmpty()) {
			p.sendMessage("§e[§bBriteFen§e] §4Error: §cYou need to have the same nickname in the Teamspeak.");
		} else {
			final String uuid = clients.get(0).getUniqueIdentifier();
			String storedUuid = SQLMethods.SQLInfo(p);
			// SQLInfo returns null both when no row exists and when the query fails.
			if (storedUuid == null) {
				p.sendMessage("§e[§bBriteFen§e] §4Error: §cPlease rejoin and try again.");
			} else if (storedUuid.contains("null")) {
				
					SQLMethods.SQLUpdate(p, uuid);
					
				api.sendPrivateMessage(clients.get(0).getId(), "§e[§bTs3§e] You verified with the account " + p.getName() + ".");
				p.sendMessage("Verifiziert.");
				api.addClientToServerGroup(tsmain.getInstance().getConfig().getInt("Config.teamspeak.server.groupid"), clients.get(0).getDatabaseId());
			} else {
				if (clients.isEmpty()) {
					p.sendMessage("§e[§bBriteFen§e] §4Error: §cYou need to have the same nickname in the Teamspeak.");
				} else {
						// Re-reads the same UUID column as storedUuid; the old identity loses the
						// configured group before the new one gains it.
						final String oldUuid = SQLMethods.SQLSelect(p);
						
						DatabaseClientInfo oldClient = api.getDatabaseClientByUId(oldUuid);
						if (oldClient != null) {
							api.removeClientFromServerGroup(tsmain.getInstance().getConfig().getInt("Config.teamspeak.server.groupid"), oldClient.getDatabaseId());
						}
						api.addClientToServerGroup(tsmain.getInstance().getConfig().getInt("Config.teamspeak.server.groupid"), clients.get(0).getDatabaseId());
						SQLMethods.SQLNewupdate(p, oldUuid, uuid);
					
					api.sendPrivateMessage(clients.get(0).getId(), "[color=purple][[/color][color=blue][b]BriteFen[/b][/color][color=purple]][/color] You verified with the account [b]" + p.getName() + "[/b].");
					p.sendMessage("§e[§bBriteFen§e] §aSuccesfully verified with §6" + p.getName() + ".");
				}
			}
		}

			}
		});
	}
}
