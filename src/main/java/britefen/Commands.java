/*
 * Handles the teamspeak command for players: console senders get an error, senders lacking
 * verify.ts are refused, and the verify argument hands the player and the shared query connection
 * to Ingame.runverify; any other input prints the same help block.
 */
package britefen;

import com.github.theholywaffle.teamspeak3.TS3Api;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class Commands implements CommandExecutor {

	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {

		if (!(sender instanceof Player)) {
			Bukkit.getConsoleSender().sendMessage("§e[§bBriteFen§e] §4Error: §cYou are no player!");
			return true;
		}

		// Obtained before the permission check, so the first command of any player may open the
		// query connection through tsmain.connecting.
		final TS3Api api = tsmain.connecting();
		final Player p = (Player) sender;
		
		if (sender.hasPermission("verify.ts")) {
			if (cmd.getName().equalsIgnoreCase("teamspeak")) {
				if (args.length == 0) {
					sender.sendMessage("§c------------" + "§a"
							+ "BriteFen-Commands" + "§c------------" + "\n"
							+ "§a" + "/ts verify" + " §6" + "----------"
							+ " §5" + "Verifys you on the teamspeak." + "\n"
							+ "§c------------" + "§a" + "BriteFen-Commands"
							+ "§c------------");
					// Returning false makes Bukkit also show the command's usage text, so the help
					// paths return false while the console path returns true.
					return false;
				}
				if (args[0].equalsIgnoreCase("verify")) {
					if (!(sender instanceof Player)) {
						sender.sendMessage("§e[§bBriteFen§e] §4Error: §cYou are no player!");
						return false;
					}
					p.sendMessage("§e[§bBriteFen§e] §6One moment please...");
					// The lookup runs on a background task, which is why the wait message is sent
					// first and the method returns at once.
					Ingame.runverify(p, api);
					return false;
				}

				sender.sendMessage("§c------------" + "§a" + "BriteFen-Commands"
						+ "§c------------" + "\n" + "§a" + "/ts verify"
						+ " §6" + "----------" + " §5"
						+ "Verifys you on the teamspeak." + "\n" + "§c------------"
						+ "§a" + "BriteFen-Commands" + "§c------------");
				return false;
			}
			sender.sendMessage("§c------------" + "§a" + "BriteFen-Commands"
					+ "§c------------" + "\n" + "§a" + "/ts verify" + " §6"
					+ "----------" + " §5" + "Verifys you on the teamspeak."
					+ "\n" + "§c------------" + "§a" + "BriteFen-Commands"
					+ "§c------------");
			return false;
		} else {
			sender.sendMessage("§e[§bBriteFen§e] §4Error: §cYou are not permited to do this!");
		}

		return false;
	}
}
