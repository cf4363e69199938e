// Stand-in for the Bukkit API: only what HookWars calls.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Time passes only in runTicks, 20 ticks a second. A task scheduled with delay 0 runs
 * on the next tick.
 */
public class BukkitScheduler {
	private final Map<Integer, Task> tasks = new LinkedHashMap<Integer, Task>();
	private int lastID;
	private long tick;
	
	private static class Task {
		Runnable runnable;
		long next, period;
	}
	
	public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
		Task task = new Task();
		task.runnable = runnable;
		task.next = tick + delay;
		task.period = period;
		tasks.put(++lastID, task);
		return lastID;
	}
	
	public void cancelTask(int id) {
		tasks.remove(id); // An id never given changes nothing
	}
	
	public boolean isQueued(int id) {
		return tasks.containsKey(id);
	}
	
	public void runTicks(long ticks) {
		for (long end = tick + ticks; tick < end;) {
			tick++;
			// A task may schedule or cancel tasks, itself included: new ones wait for the next tick.
			for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
				Task task = tasks.get(id);
				if (task != null && task.next <= tick) {
					task.next = tick + task.period;
					task.runnable.run();
				}
			}
		}
	}
}
