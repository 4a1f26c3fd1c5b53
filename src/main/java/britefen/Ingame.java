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
				
		final List<Client> Client1 = api.getClientsByName(p.getName());
		if (Client1.isEmpty()) {
			p.sendMessage("§e[§bBriteFen§e] §4Error: §cYou need to have the same nickname in the Teamspeak.");
		} else {
			final String uuid = Client1.get(0).getUniqueIdentifier();
			String foo = SQLMethods.SQLInfo(p);
			if (foo == null) {
				p.sendMessage("§e[§bBriteFen§e] §4Error: §cPlease rejoin and try again.");
			} else if (foo.contains("null")) {
				int id = Client1.get(0).getId();
				
					SQLMethods.SQLUpdate(p, uuid);
					
				api.sendPrivateMessage(id, "§e[§bTs3§e] You verified with the account " + p.getName() + ".");
				p.sendMessage("Verifiziert.");
				api.addClientToServerGroup(tsmain.getInstance().getConfig().getInt("Config.teamspeak.server.groupid"), Client1.get(0).getDatabaseId());
			} else {
				if (Client1.isEmpty()) {
					p.sendMessage("§e[§bBriteFen§e] §4Error: §cYou need to have the same nickname in the Teamspeak.");
				} else {
						final String uuid1 = SQLMethods.SQLSelect(p);
						final String uuids = Client1.get(0).getUniqueIdentifier();
						final int dbid1 = Client1.get(0).getDatabaseId();
						
						DatabaseClientInfo dbids = api.getDatabaseClientByUId(uuid1);
						if (dbids != null) {
							int dbid = dbids.getDatabaseId();
							api.removeClientFromServerGroup(tsmain.getInstance().getConfig().getInt("Config.teamspeak.server.groupid"), dbid);
						}
						api.addClientToServerGroup(tsmain.getInstance().getConfig().getInt("Config.teamspeak.server.groupid"), dbid1);
						SQLMethods.SQLNewupdate(p, uuid1, uuids);
					
					api.sendPrivateMessage(Client1.get(0).getId(), "[color=purple][[/color][color=blue][b]BriteFen[/b][/color][color=purple]][/color] You verified with the account [b]" + p.getName() + "[/b].");
					p.sendMessage("§e[§bBriteFen§e] §aSuccesfully verified with §6" + p.getName() + ".");
				}
			}
		}

			}
		});
	}
}
