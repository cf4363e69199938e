// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit;

public enum Material {
	FISHING_ROD
}
