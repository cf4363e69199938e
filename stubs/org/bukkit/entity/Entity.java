// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.entity;

public interface Entity {
}
