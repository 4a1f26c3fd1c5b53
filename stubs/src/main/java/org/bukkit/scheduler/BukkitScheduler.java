// Stand-in for the Bukkit API: only what the plug-in calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	/**
	 * Returns no BukkitTask here, unlike Bukkit.
	 */
	public void runTaskAsynchronously(Plugin plugin, Runnable task) { new Thread(task).start(); }
}
