// Stand-in for the game server, not the server itself.
// Time passes only in ticks that the server lets pass; "async" tasks run on the tick too.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeMap;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
	private static class Task {
		final Runnable runnable;
		final long period;
		long due;

		Task(Runnable runnable, long due, long period) {
			this.runnable = runnable;
			this.due = due;
			this.period = period;
		}
	}

	private final TreeMap<Integer, Task> tasks = new TreeMap<Integer, Task>();
	private int lastId;
	private long currentTick;

	public int scheduleAsyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(task, delay, 0);
	}

	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
		return schedule(task, delay, 0);
	}

	public int scheduleSyncRepeatingTask(Plugin plugin, Runnable task, long delay, long period) {
		return schedule(task, delay, period);
	}

	// A delay of 0 means the next tick, as a delay of 1 does.
	private int schedule(Runnable runnable, long delay, long period) {
		tasks.put(++lastId, new Task(runnable, currentTick + Math.max(delay, 1), period));
		return lastId;
	}

	public void cancelTask(int id) {
		tasks.remove(id);
	}

	public Collection<?> getPendingTasks() {
		return tasks.values();
	}

	public long getCurrentTick() {
		return currentTick;
	}

	// Runs, in the order they were scheduled, the tasks due at the next tick.
	public void tick() {
		currentTick++;
		for (Integer id : new ArrayList<Integer>(tasks.keySet())) {
			Task task = tasks.get(id);
			if (task == null || task.due > currentTick) {
				continue;
			}
			if (task.period > 0) {
				task.due = currentTick + task.period;
			} else {
				tasks.remove(id);
			}
			try {
				task.runnable.run();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
}
