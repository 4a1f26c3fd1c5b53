/*
 * Starts the TeamSpeak side of the bot once the query is logged in: it announces itself, moves
 * into the configured bot channel when that exists, subscribes to all server events and installs
 * one listener. The listener answers private text commands with help, player counts from Bukkit or
 * the sender's client details, and on each client join sends the configured greeting and ensures a
 * TsActionPoints row for that client's UUID, which later verification updates.
 */
package britefen;

import com.github.theholywaffle.teamspeak3.TS3Api;
import com.github.theholywaffle.teamspeak3.api.TextMessageTargetMode;
import com.github.theholywaffle.teamspeak3.api.event.ChannelCreateEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelDeletedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelDescriptionEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelMovedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ChannelPasswordChangedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientJoinEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientLeaveEvent;
import com.github.theholywaffle.teamspeak3.api.event.ClientMovedEvent;
import com.github.theholywaffle.teamspeak3.api.event.PrivilegeKeyUsedEvent;
import com.github.theholywaffle.teamspeak3.api.event.ServerEditedEvent;
import com.github.theholywaffle.teamspeak3.api.event.TS3Listener;
import com.github.theholywaffle.teamspeak3.api.event.TextMessageEvent;
import com.github.theholywaffle.teamspeak3.api.wrapper.Channel;
import com.github.theholywaffle.teamspeak3.api.wrapper.ClientInfo;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.bukkit.Bukkit;

public class connect {

	public static void connection(final TS3Api api){
		api.sendServerMessage("BriteFen-Bot is online!");
		final Channel botChannel = api.getChannelByNameExact(tsmain.getInstance().getConfig().getString("Config.teamspeak.server.botchannel"), true);
		// A missing channel leaves the query in its current channel.
		if (botChannel != null) api.moveQuery(botChannel.getId());
		// Without registering for events the listener below would receive nothing.
		api.registerAllEvents();

		api.addTS3Listeners(new TS3Listener() {
			public void onTextMessage(TextMessageEvent arg0) {
				// Only private messages to the bot are answered; channel and server chat is
				// ignored.
				if (arg0.getTargetMode() == TextMessageTargetMode.CLIENT) {
					// Prefix matching means !helpme or !infos also trigger these replies; anything
					// unmatched gets a pointer to !help.
					if (arg0.getMessage().startsWith("!help")) {
						api.sendPrivateMessage(arg0.getInvokerId(), "Available commands for the [color=red]'BriteFen'[/color] Lite-Version:\nTeamspeak-Commands:\n!info\n!player\n!help\nMinecraft-Commands:\n/ts verify");
					} else if (arg0.getMessage().startsWith("!player")) {
						api.sendPrivateMessage(arg0.getInvokerId(), "A total of [b]" + Bukkit.getOnlinePlayers().size() + "/" + Bukkit.getMaxPlayers() + "[/b] users are online.");
					} else if (arg0.getMessage().startsWith("!info")) {
						ClientInfo info = api.getClientInfo(arg0.getInvokerId());
						// The details come from getClientInfo for the message's sender, so each
						// client only sees its own data.
						api.sendPrivateMessage(arg0.getInvokerId(), "\n[color=purple]Clientinformation:[/color]\n\n" + "Your IP: [b]" + info.getIp() + "[/b]" + "\nYour connections: [b]" + info.getTotalConnections() + "[/b]" + "\nLast visit: [b]" + info.getLastConnectedDate() + "[/b]" + "\nCountry: [b]" + info.getCountry() + " [/b]" + "\nPlatform/Version: [b]" + info.getPlatform() + "[/b]" + "/" +"[b]" + info.getVersion() + "[/b]" + "\n\nThis is the Lite-Version of [color=cyan]'BriteFen'[/color]");
					} else {
						api.sendPrivateMessage(arg0.getInvokerId(), "[color=red]!help[/color] lists the available commands.");
					}
				}
			}
			
			// TS3Listener requires every handler, so the events this bot does not use get empty
			// bodies.
			public void onServerEdit(ServerEditedEvent arg0) {}
			
			public void onClientMoved(ClientMovedEvent arg0) {}
			
			public void onClientLeave(ClientLeaveEvent arg0) {}
			
			public void onClientJoin(ClientJoinEvent arg0) {
				// Every %player% in the configured text is replaced by the joining client's
				// nickname.
				api.sendPrivateMessage(arg0.getClientId(), tsmain.getInstance().getConfig().getString("Config.teamspeak.server.joinmessage").replace("%player%", arg0.getClientNickname()));
				try {
					// UUID is the primary key, so a returning client keeps its points,
					// verification and mcname because UUID=UUID changes nothing.
					PreparedStatement s = SQL.sqlconnecting().prepareStatement("insert into TsActionPoints(UUID,tsactivipoints,verified,databaseid,mcname) values (?,0 ,'false' ,? ,'name')ON DUPLICATE KEY UPDATE UUID=UUID;");
					s.setString(1, arg0.getUniqueClientIdentifier());
					s.setInt(2, arg0.getClientDatabaseId());
					s.execute();
					s.close();
				} catch (SQLException e) {
					// A failed insert disables the whole plugin.
					System.out.println("[BriteFen] Disabling cause of SQLError");
					Bukkit.getPluginManager().disablePlugin(tsmain.getInstance());
				}	
			}
			
			public void onChannelPasswordChanged(ChannelPasswordChangedEvent arg0) {}
			
			public void onChannelMoved(ChannelMovedEvent arg0) {}
			
			public void onChannelEdit(ChannelEditedEvent arg0) {}
			
			public void onChannelDescriptionChanged(ChannelDescriptionEditedEvent arg0) {}
			
			public void onChannelDeleted(ChannelDeletedEvent arg0) {}
			
			public void onChannelCreate(ChannelCreateEvent arg0) {}
			
			public void onPrivilegeKeyUsed(PrivilegeKeyUsedEvent arg0) {}
		});

	}

}
