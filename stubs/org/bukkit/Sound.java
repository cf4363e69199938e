// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit;

public enum Sound {
	NOTE_PIANO, NOTE_STICKS, FIREWORK_LARGE_BLAST, FIREWORK_LARGE_BLAST2
}
