// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.event;

public interface Listener {
}
