// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit;

public enum ChatColor {
	DARK_GREEN('2'), YELLOW('e'), GRAY('7');
	
	private final char code;
	
	ChatColor(char code) {
		this.code = code;
	}
	
	public String toString() {
		return "\u00A7" + code; // The colour code a client reads
	}
}
