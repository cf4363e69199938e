// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.event;

/**
 * Every event of the stand-in carries the cancelled flag; the server prints it after the call.
 */
public class Event {
	private boolean cancelled;
	
	public boolean isCancelled() {
		return cancelled;
	}
	
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
